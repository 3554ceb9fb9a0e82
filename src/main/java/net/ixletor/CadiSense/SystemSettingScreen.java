/*
 * Edits the system-wide settings held in static Constants fields and persists them with
 * DatabaseUtil.updateSystemSetting. onCreate fills the views from Constants; the unit is picked
 * from a context menu, and the notification time from a TimePickerDialog whose listener writes
 * 12-hour text. The Back button runs saveSystemSetting, which validates the fields in a fixed
 * order, shows a dialog for the first failure, and only on success writes Constants and navigates
 * to SettingScreen through goNextHistory. Dialogs are built on the parent activity because this
 * screen runs inside a NavigationGroupActivity; the hardware back key defers to that parent
 * without saving.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Date;

import net.ixletor.Common.Constants;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

public class SystemSettingScreen extends NavigationActivity {
	private TextView txtDuration = null;
	private TextView txtDay = null;
	private TextView txtUnit = null;
	private TextView txtThreshold = null;
	private CheckBox chkRemember = null;
	private TextView txtNotification = null;
	private Button btnBack = null;
	/**
	 * Initial hour and minute for the time picker, filled with the current local time by setTime.
	 */
	private int hour = 0;
	private int minute = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_setting);
		// Called before any dialog can be requested so the picker opens at the time the screen was
		// created.
		setTime();
		txtDuration = (TextView)findViewById(R.id.txtDuration);
		txtDay = (TextView)findViewById(R.id.txtDay);
		txtUnit = (TextView)findViewById(R.id.txtUnit);
		txtUnit.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The menu itself is built in onCreateContextMenu; registering here lets a plain
	        	// tap open it.
	        	v.setOnCreateContextMenuListener(SystemSettingScreen.this);
	        	v.showContextMenu();
	        }
	    });
		txtThreshold = (TextView)findViewById(R.id.txtThreshold);
		txtNotification = (TextView)findViewById(R.id.txtNotificationTime);
		txtNotification.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Activity-managed dialogs call onCreateDialog only the first time an id is shown,
	        	// so later taps reuse that picker instance.
	        	showDialog(Constants.TIME_DIALOG_ID);
	        }
	    });
		chkRemember = (CheckBox)findViewById(R.id.chkRemember);

        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
        	// Fetched once when the listener is created and reused for each tap.
        	Vibrator vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
        	
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50L);
				// On failure saveSystemSetting has already shown its dialog, so the screen stays
				// open with nothing more to do.
				if (!saveSystemSetting()) {
				} else {
					exit();
				}
			}
        });
        
        initInfo();
	}
	
	private void initInfo() {
		txtDuration.setText(String.valueOf(Constants.SYSTEM_SENSOR_REFRESH_DUR));
		txtDay.setText(String.valueOf(Constants.SYSTEM_DEFAULT_REMINDER_DUR));
		
		// Unit 0 shows the C label; any other stored value shows the F label.
		if (Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0) {
			txtUnit.setText("\u02daC");	
		} else {
			txtUnit.setText("\u02daF");
		}
		
		txtThreshold.setText(String.valueOf(Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD));
		txtNotification.setText(String.valueOf(Constants.SYSTEM_NOTIFICATION_TIME));
		chkRemember.setChecked(Constants.SYSTEM_ALLOW_AUTO_SIGN_IN);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Select Item");
        // These titles are copied into txtUnit on selection and later compared with the C label in
        // saveSystemSetting, so both must match exactly.
        menu.add("\u02daC");
        menu.add("\u02daF");
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
    	// Any item chosen from this activity's context menu replaces the unit text with the item's
    	// title.
    	txtUnit.setText(menuItem.getTitle().toString());
        return true;
    }
	
    @Override
    public void onBackPressed() {
    	// The cast requires this activity to be hosted in a NavigationGroupActivity; leaving this
    	// way skips saveSystemSetting.
    	NavigationGroupActivity parentActivityGroup = (NavigationGroupActivity)getParent();
		parentActivityGroup.back();
	}
	
	/**
	 * Checks run in order: empty fields first, then duration, reminder days and threshold are
	 * parsed one by one, and the first failure shows its dialog and returns false. Constants
	 * change only when all three pass, so a rejected save leaves every setting untouched.
	 */
	private boolean saveSystemSetting() {
		boolean isSave = false;
		
		int duration = 0;
		int reminderDuration = 0;
		float threshold = 0;
		
		String strDuration = txtDuration.getText().toString().trim();
		String strDay = txtDay.getText().toString().trim();
		String strThreshold = txtThreshold.getText().toString().trim();
		
		if (strDuration.equals("")) {
			showDialog(Constants.INPUT_SENSOR_DURATION);
			txtDuration.requestFocus();
		} else if (strDay.equals("")) {
			showDialog(Constants.INPUT_REMINDER_DURATION);
			txtDay.requestFocus();
		} else if (strThreshold.equals("")) {
			showDialog(Constants.INPUT_TEMPERATURE_THRESHOLD);
			txtThreshold.requestFocus();
		} else {
			/* Validation for duration */
			try {
				duration = Integer.valueOf(strDuration);
				// The range is inclusive: 10 and 60 are accepted, while 9 or 61 shows the range
				// dialog.
				if (duration < 10 || duration > 60) {
					showDialog(Constants.INPUT_VALUE_CORRECT_SENSOR_DURATION);
					txtDuration.requestFocus();
					return isSave;
				}
			} catch (Exception e) {
				showDialog(Constants.INPUT_CORRECT_SENSOR_DURATION);
				return isSave;
			}
			
			try {
				/* Validation for reminder duration */
				reminderDuration = Integer.valueOf(strDay);
				// Zero or a negative day count is rejected; any positive integer passes.
				if (reminderDuration <= 0) {
					showDialog(Constants.INPUT_VALUE_CORRECT_REMINDER_DURATION);
					txtDay.requestFocus();
					return isSave;
				}
			} catch (Exception e) {
				showDialog(Constants.INPUT_CORRECT_REMINDER_DURATION);
				return isSave;
			}
			
			try {
				/* Validation for temperature threshold */
				threshold = Float.valueOf(strThreshold);
			} catch (Exception e) {
				showDialog(Constants.INPUT_CORRECT_TEMPERATURE_THRESHOLD);
				txtThreshold.requestFocus();
				return isSave;
			}
			
			Constants.SYSTEM_SENSOR_REFRESH_DUR = duration;
			Constants.SYSTEM_DEFAULT_REMINDER_DUR = reminderDuration;
			
			// Any label other than the exact C label stores unit 1.
			if (txtUnit.getText().toString().equals("\u02daC")) {
				Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT = 0;
			} else {
				Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT = 1;
			}
			
			Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD = threshold;
			// Stored as displayed text, for example 07:05 PM after a pick.
			Constants.SYSTEM_NOTIFICATION_TIME = txtNotification.getText().toString();
			
			if (chkRemember.isChecked()) {
				Constants.SYSTEM_ALLOW_AUTO_SIGN_IN = true;
			} else {
				Constants.SYSTEM_ALLOW_AUTO_SIGN_IN = false;
			}
			
			// Persisted after the in-memory Constants are updated, so the database receives the
			// new values.
			DatabaseUtil.updateSystemSetting();
			isSave = true;
		}
		
		return isSave;
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings back an existing SettingScreen instead of stacking a new
	 * one.
	 */
	private void exit() {
		Intent i = new Intent(this, SettingScreen.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		goNextHistory("SettingScreen", i);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// An id not handled below returns null.
		Dialog dialog = null;
		switch(id) {
			case Constants.INPUT_SENSOR_DURATION : {
				// Dialogs are created on the parent because this activity is embedded in a group;
				// the OK handlers are empty and the button only dismisses.
				dialog = new AlertDialog.Builder(getParent()).setMessage("Please specify sensor refresh duration.").setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				}).create();
				break;
			}
			case Constants.INPUT_REMINDER_DURATION : {
				dialog = new AlertDialog.Builder(getParent()).setMessage("Please specify default reminder duration.").setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				}).create();
				break;
			}
			case Constants.INPUT_TEMPERATURE_THRESHOLD : {
				dialog = new AlertDialog.Builder(getParent()).setMessage("Please specify default temperature threshold.").setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				}).create();
				break;
			}			
			case Constants.INPUT_CORRECT_SENSOR_DURATION : {
				dialog = new AlertDialog.Builder(getParent()).setMessage("Sensor refresh duration is must be numeric(10 - 60).").setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				}).create();
				break;
			}			
			case Constants.INPUT_CORRECT_REMINDER_DURATION : {
				dialog = new AlertDialog.Builder(getParent()).setMessage("Default reminder duration is must be numeric.").setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				}).create();
				break;
			}			
			case Constants.INPUT_CORRECT_TEMPERATURE_THRESHOLD : {
				dialog = new AlertDialog.Builder(getParent()).setMessage("Default temperature threshold is must be numeric.").setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				}).create();
				break;
			}			
			case Constants.INPUT_VALUE_CORRECT_SENSOR_DURATION : {
				dialog = new AlertDialog.Builder(getParent()).setMessage("Sensor refresh duration is must be numeric(10 - 60).").setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				}).create();
				break;
			}			
			case Constants.INPUT_VALUE_CORRECT_REMINDER_DURATION : {
				dialog = new AlertDialog.Builder(getParent()).setMessage("Default reminder duration is must be numeric and greater than 0.").setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				}).create();
				break;
			}			
			case Constants.TIME_DIALOG_ID : {
				// The false flag gives a 12-hour picker, opened at the hour and minute set by
				// setTime.
				dialog = new TimePickerDialog(getParent(), mTimeSetListener, hour, minute,false);
				break;
			}
		}
		
		return dialog;
	}
	
	private void setTime() {
		Date dt = new Date();
		hour = dt.getHours();
		minute = dt.getMinutes();
	}
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String meridiem = "AM";
            if(hourOfDay >= 0 && hourOfDay < 12){
                meridiem = "AM";
            }
            else {
                meridiem = "PM";
            }
            if(hourOfDay == 0){
                hourOfDay = 12;
            }
            if(hourOfDay > 12){
                hourOfDay = hourOfDay - 12;
            }
            txtNotification.setText(String.format("%s:%s %s", getFillTime(hourOfDay), getFillTime(minute), meridiem)); 
		}
	};
	
	/**
	 * Pads a value below 10 with a leading zero: 7 gives 07, and 12 gives 12.
	 */
	private String getFillTime(int time) {
		String value ;
		
		if (time < 10)
			value = String.format("%s%d", "0", time);
		else
			value = String.format("%d", time);
		
		return value;
	}
}
