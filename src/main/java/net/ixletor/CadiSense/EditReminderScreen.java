/*
 * Lets the user add a reminder, or edit the selected one, for a kid: a name, a due date and time,
 * and a lead time for the alert. The due date is chosen in a date-and-time picker dialog and kept
 * only as the text it writes into txtDueDate. Saving parses that text back, splitting on spaces.
 * The lead time is chosen from a context menu whose labels map to day counts. Saving subtracts
 * those days from the due date to get the remind date. It then updates or inserts through
 * DatabaseUtil and schedules notifications through Utils. It also updates the shared list in
 * ReminderViewScreen.instance.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Date;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Reminder;

/*
 * Edit reminder information screen
 * 
 */
public class EditReminderScreen extends Activity {
	private TextView txtTitle = null;
	private TextView txtName = null;
	private TextView txtDueDate = null;
	private TextView txtAlertMe = null;
	private RelativeLayout dueLayout = null;
	private RelativeLayout beforeLayout = null;
	private Button btnSave = null;
	private Button btnCancel = null;
	
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int hour = 0;
	private int minute = 0;
	private String isAm = "";
		
	/**
	 * Starting value for the picker; initHeader sets it before any dialog can open.
	 */
	private Date reminderDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editreminder);
		
		dueLayout = (RelativeLayout) findViewById(R.id.dueDate_Layout);
		beforeLayout = (RelativeLayout) findViewById(R.id.beforeDate_Layout);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtName = (TextView) findViewById(R.id.txtName);
		txtDueDate = (TextView) findViewById(R.id.txtDueDate);
		txtAlertMe = (TextView) findViewById(R.id.txtBeforeDay);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		
		initHeader();
		
		initListener();
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
         menu.setHeaderTitle("Select Date");
         menu.add("1 day before");
         // These labels, double spaces included, must match getStrBeforeDay and getIntBeforeDay
         // exactly or the day count becomes 0.
         menu.add("3 days  before");
         menu.add("5 days  before");
         menu.add("1 week  before");
         menu.add("2 weeks  before");
         menu.add("1 month  before");
    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String strBefor = item.getTitle().toString();
		// Only the label is kept here; saveReminder turns it into a day count.
		txtAlertMe.setText(strBefor);
		
		return true;
	}
	
	private String getStrBeforeDay(int beforeDay) {
		// Maps a day count to its menu label, so 7 gives "1 week  before"; any other count gives
		// "".
		return (beforeDay==1)?"1 day before":
			(beforeDay==3)?"3 days  before":
			(beforeDay==5)?"5 days  before":
			(beforeDay==7)?"1 week  before":
			(beforeDay==14)?"2 weeks  before":
			(beforeDay==31)?"1 month  before":
			"";
	}
	
	private int getIntBeforeDay(String beforeDay) {
		// The inverse of getStrBeforeDay; an unknown label, "" included, gives 0.
		return beforeDay.equals("1 day before")?1:
		  		beforeDay.equals("3 days  before")?3:
		  		beforeDay.equals("5 days  before")?5:
		  		beforeDay.equals("1 week  before")?7:
		  		beforeDay.equals("2 weeks  before")?14:
		  		beforeDay.equals("1 month  before")?31:
		  		0;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case Constants.DATE_DIALOG_ID: // due date picker
				final View dueView = LinearLayout.inflate(this, R.layout.datecomp, null);
				final DatePicker dp = (DatePicker) dueView.findViewById(R.id.date);
				final TimePicker tp = (TimePicker) dueView.findViewById(R.id.time);
				// Date.getYear counts from 1900, hence the +1900. Its month is 0-based, like
				// DatePicker's. The picker is set only when the dialog is first created; later
				// openings reuse it with its last values.
				dp.init(reminderDate.getYear()+1900, reminderDate.getMonth(), reminderDate.getDate(), null);
				tp.setCurrentHour(reminderDate.getHours());
				tp.setCurrentMinute(reminderDate.getMinutes());
				
				dialog = new AlertDialog.Builder(this).setView(dueView)
					.setPositiveButton(R.string.ok, 
					new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                		year = dp.getYear();
	                		month = dp.getMonth();
	                		day = dp.getDayOfMonth();
	                	
	                		hour = tp.getCurrentHour();
	                		minute = tp.getCurrentMinute();
	                		String isAm;
	                		// Hours 0 to 11 are AM and 12 to 23 are PM.
	                		if(hour>=0 && hour<12)
	    		            	isAm = "AM";
	    		            else
	    		            	isAm = "PM";
	                		
	    		            // convert to 12-hour clock
	    		            if(hour==0) hour = 12;
	    		            // The 24-hour value becomes a 12-hour one, so 0 gives 12 AM, 12 stays
	    		            // 12 PM, and 15 gives 3 PM.
	    		            if(hour>12) hour=hour-12;
	                	
	                		// Writes "<day> <month name> <year> <hh>:<mm> <AM|PM>", so 9:05 shows
	                		// as "09:05". Split on spaces, token 3 is the time and token 4 is AM
	                		// or PM, as saveReminder relies on.
	                		txtDueDate.setText(String.format("%d %s %d %s:%s %s", day, Constants.APP_MONTHS[month], year, getFillTime(hour), getFillTime(minute), isAm));
	                	}})
					.create();				
				break;			
			case Constants.INPUT_REMINDER_NAME: // name missing
				dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_input_reminder)
					.setPositiveButton(R.string.ok, 
					new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                	}})
					.create();				
				break;
			case Constants.INPUT_REMINDER_DUE: // due date missing
				dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_input_due)
					.setPositiveButton(R.string.ok, 
					new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                	}})
					.create();				
				break;
			case Constants.INPUT_REMINDER_FAIL: // insert failed
				dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_input_remind_fail)
					.setPositiveButton(R.string.ok, 
					new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                	}})
					.create();				
				break;				
			case Constants.UPDT_REMINDER_FAIL: // update failed
				dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_updt_remind_fail)
					.setPositiveButton(R.string.ok, 
					new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                	}})
					.create();				
				break;
		}
		
		return dialog;
	}	

	
	private void initHeader() {
		// Edit mode needs action_type 1 and a selected reminder; otherwise the form starts with
		// the default lead time and the picker starts at the current time.
		if(ReminderViewScreen.instance.action_type == 1 && ReminderViewScreen.instance.reminder != null) {
			Reminder reminder = ReminderViewScreen.instance.reminder;
			txtTitle.setText(reminder.getName());
			txtName.setText(reminder.getName());
			txtDueDate.setText(reminder.getDueDate());
			txtAlertMe.setText(getStrBeforeDay(reminder.getBeforeDay()));
			// The stored due-date string is turned into a timestamp to start the picker.
			reminderDate = new Date(Utils.getTimeStampFromDateStr(reminder.getDueDate()));
		} else {
			txtAlertMe.setText(getStrBeforeDay(Constants.SYSTEM_DEFAULT_REMINDER_DUR));
			reminderDate = new Date(System.currentTimeMillis());
		}
	}
	
	public void initListener() {
		btnSave.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				
				// The screen closes only when the save succeeded; on failure a dialog is already
				// showing.
				if(saveReminder())
					finish();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				finish();
			}
		});
		
		dueLayout.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				showDialog(Constants.DATE_DIALOG_ID);
			}
		});
		
		beforeLayout.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				arg0.setOnCreateContextMenuListener(EditReminderScreen.this);
	            arg0.showContextMenu();
			}
		});
	}
	
	/**
	 * The name and the due date are checked as entered, without trimming, so only a truly empty
	 * field is refused. The remind date is the converted due date minus the lead days, with the
	 * due text's time and AM/PM tokens appended. Both branches finish by notifying the list
	 * adapter.
	 */
	private boolean saveReminder() {
		String name = txtName.getText().toString();
		String dueDate = txtDueDate.getText().toString();
		String beforeDate = txtAlertMe.getText().toString();
		
		if(name.equals("")) {
			showDialog(Constants.INPUT_REMINDER_NAME);
			txtName.requestFocus();
			
			return false;
		} else if(dueDate.equals("")) {
			showDialog(Constants.INPUT_REMINDER_DUE);
			txtDueDate.requestFocus();
			
			return false;
		} else {
			if(ReminderViewScreen.instance.action_type == 1 && ReminderViewScreen.instance.reminder != null) {
				String temp_due = Utils.getDateStrFromGMTDate(dueDate);
				String remindDate = Utils.subDate(temp_due, 2, getIntBeforeDay(beforeDate));
				String[] pattern = dueDate.split(" ");
				remindDate = String.format("%s %s %s",remindDate, pattern[3], pattern[4]);

				Reminder reminder = ReminderViewScreen.instance.reminder;
				int reminderId = reminder.getId();
				
				// The database is updated first. Only on success is the old notification removed,
				// while the reminder still holds its old values. The new values are set next, and
				// then a new notification is scheduled.
				if(!DatabaseUtil.updateReminder(reminderId, name, dueDate, remindDate, getIntBeforeDay(beforeDate))) {
					showDialog(Constants.UPDT_REMINDER_FAIL);
					return false;
				} 
				Utils.removeNotificationForRemind(this, reminder);
				
				reminder.setName(name);
				reminder.setDueDate(dueDate);
				reminder.setRemindDate(remindDate);
				reminder.setBeforeDay(getIntBeforeDay(beforeDate));
				
				Utils.addNotificationForRemind(this, reminder);
			} else {
				Reminder obj = new Reminder();
				obj.setKid(ReminderScreen.selKid);
				obj.setName(name);
				obj.setDueDate(dueDate);
				obj.setBeforeDay(getIntBeforeDay(beforeDate));
				
				String temp_due = Utils.getDateStrFromGMTDate(dueDate);
				String remindDate = Utils.subDate(temp_due, 2, obj.getBeforeDay());
				String[] pattern = dueDate.split(" ");
				remindDate = String.format("%s %s %s",remindDate, pattern[3], pattern[4]);
				
				obj.setRemindDate(remindDate);
				// A new reminder starts with status 0 and an empty course.
				obj.setStatus(0);
				obj.setCourse("");
				
				int result = DatabaseUtil.insertReminder(obj);
				if(result == -1) {
					showDialog(Constants.INPUT_REMINDER_FAIL);
					return false;				
				}
				
				obj.setId(result);
				
				long nCurTime = System.currentTimeMillis(); 
				long nDueTime = Utils.getTimeStampFromDateStr(obj.getDueDate());
				// A future due time is listed and gets a notification. A past one is listed only
				// when the show-expired box is checked and gets none. A due time equal to now is
				// not listed.
				if(nDueTime > nCurTime) {
					ReminderViewScreen.instance.itemList.add(obj);
					Utils.addNotificationForRemind(this, obj);
				} else if(nDueTime < nCurTime && ReminderViewScreen.instance.chkExpire.isChecked()) {
					ReminderViewScreen.instance.itemList.add(obj);
				}
			}
			
			ReminderViewScreen.instance.listAdapter.notifyDataSetChanged();
		}
		
		return true;
	}

	/**
	 * Pads to two digits, so 5 gives "05" and 12 stays "12".
	 */
	private String getFillTime(int nMin) {
		return (nMin<10)?String.format("%s%d", "0", nMin):String.format("%d", nMin);
	}
}
