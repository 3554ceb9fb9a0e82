/*
 * Lets the user create or edit an automatic record (description, sensor, start and end times) and
 * store it through DatabaseUtil. The static sel_action_type picks the source: 0 works with
 * RecordViewScreen.instance, editing its selRecord when its action_type is 1 and otherwise adding
 * a new record, while any other value adds a record for KidRecordScreen.instance.selKid. initInfo
 * fills the fields and the dStart/dEnd dates, and initListener wires the taps. A tap on the start
 * or end row sets sel_pick_type and opens one shared date-and-time dialog that writes its result
 * back as text; Save validates, stores, starts CSRunService and refreshes the calling screen.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Record;

public class EditAutoRecordScreen extends Activity 
{	
	private TextView txtTitle = null;
	private TextView txtDescription = null;
	private TextView txtSensor = null;
	
	private TextView txtStart = null;
	private TextView txtEnd = null;
	private RelativeLayout startLayout = null;
	private RelativeLayout endLayout  = null;
	private Button btnSave = null;
	private Button btnCancel = null;
		
	/**
	 * Dates the picker dialog opens on for the start and end fields. They are parsed back from the
	 * shown text each time that text is set, so they follow what txtStart and txtEnd display.
	 */
	private Date dStart = null;
	private Date dEnd = null;
 	
	/**
	 * Static, so it keeps its value across instances and must be set before this activity starts;
	 * initInfo, the Save handler and saveRecordInfo all branch on whether it is 0.
	 */
	public static int sel_action_type = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
		// Hiding the title bar has to come before setContentView, because requesting a window
		// feature after the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editautorecord);
	    
	    txtTitle = (TextView) findViewById(R.id.lblTitle);
	    txtDescription  = (TextView) findViewById(R.id.txtDescription);
	    txtSensor  = (TextView) findViewById(R.id.txtSensor);
	    txtStart = (TextView) findViewById(R.id.txtStart);
	    txtEnd = (TextView) findViewById(R.id.txtEnd);
	    
	    startLayout  = (RelativeLayout) findViewById(R.id.startDate_Layout);
	    endLayout  = (RelativeLayout) findViewById(R.id.endDate_Layout);
	    
	    btnSave = (Button)findViewById(R.id.btnDone);
	    btnCancel = (Button)findViewById(R.id.btnCancel);
	    	    
	    // initInfo fills dStart and dEnd, which the date dialog reads, so it runs before any
	    // listener can open that dialog.
	    initInfo();
	    
	    initListener();
    }

    private void initInfo()
    {
    	// With sel_action_type 0 the screen edits RecordViewScreen's selected record only when
    	// that screen's action_type is 1 and a record is selected; every other case starts from
    	// default times.
    	if (sel_action_type == 0)
    	{
	    	if (RecordViewScreen.instance.action_type == 1 && RecordViewScreen.instance.selRecord != null)
	    	{
    			Record record = RecordViewScreen.instance.selRecord;
    			
    			// The title shows only the first line of the description; a description without a
    			// line break shows whole.
    			txtTitle.setText(record.getDescription().split("\n")[0]);
    		    txtDescription.setText(record.getDescription());
    		    txtSensor.setText(record.getSensor());
    		    txtStart.setText(record.getStartDate());
    		    txtEnd.setText(record.getEndDate());
    		    
    		    // The stored strings are turned into timestamps so the picker can be seeded from
    		    // them.
    		    dStart = new Date(Utils.getTimeStampFromDateStr(record.getStartDate()));
    			dEnd = new Date(Utils.getTimeStampFromDateStr(record.getEndDate()));
	    	}
	    	else
	    	{
	    		// Default window: start now, end five days later. Date.setDate is lenient, so a
	    		// day past the month end rolls into the next month, e.g. day 29 plus 5 in a 30-day
	    		// month becomes day 4 of the next.
	    		Date c_date = new Date(System.currentTimeMillis());
	    		
	    		c_date.setDate(c_date.getDate() + 5);
	    		 
	    		String sDateFormat = "d MMM yyyy hh:mm aaa";
	 	 	   	SimpleDateFormat sdf = new SimpleDateFormat (sDateFormat, Locale.ENGLISH);
	 	 	   	
	 	 	   	String start = Utils.getDateAndTimeFromTimeStamp(System.currentTimeMillis());
	 	 	   	String end = sdf.format(c_date);	 	 	   	 
	 	 	   	
	 	 	   	txtStart.setText(start);
			    txtEnd.setText(end);
	 	 	   
			    // The dates come from the shown strings rather than from c_date, so they match
			    // what the fields display.
			    dStart = new Date(Utils.getTimeStampFromDateStr(start));
				dEnd = new Date(Utils.getTimeStampFromDateStr(end));
	    	}
    	}
    	else
    	{
    		// A non-zero sel_action_type starts from the same default window, now to five days
    		// ahead, since only new records are made in that mode.
    		Date c_date = new Date(System.currentTimeMillis());
    		
    		c_date.setDate(c_date.getDate() + 5);
    		 
    		String sDateFormat = "d MMM yyyy hh:mm aaa";
 	 	   	SimpleDateFormat sdf = new SimpleDateFormat (sDateFormat, Locale.ENGLISH);
 	 	   	
 	 	   	String start = Utils.getDateAndTimeFromTimeStamp(System.currentTimeMillis());
 	 	   	String end = sdf.format(c_date);	 	 	   		 	 	   
 	 	   	
 	 	   	txtStart.setText(start);
		    txtEnd.setText(end);
 	 	   	
		    dStart = new Date(Utils.getTimeStampFromDateStr(start));
			dEnd = new Date(Utils.getTimeStampFromDateStr(end));
    	}
    }
   
    /**
     * Scratch values filled by the date dialog's OK handler; hour is turned into 12-hour form
     * there.
     */
    private int year = 0;
	private int month = 0;
	private int day = 0;
	
	private int hour = 0;
	private int minute = 0;
	
	@Override
	  protected Dialog onCreateDialog(int id) 
    {
		Dialog dialog = null;
		
	      switch (id) 
	      {
	    	// One dialog serves both fields; sel_pick_type picks which date seeds it and which
	    	// field takes the result.
	    	case Constants.DATE_DIALOG_ID:
	    		
	    		// inflate a layout
	    		View view = LinearLayout.inflate(this, R.layout.datecomp, null);	    		
	    		final DatePicker dp = (DatePicker) view.findViewById(R.id.date);
	    		final TimePicker tp = (TimePicker) view.findViewById(R.id.time);

	    		// sel_pick_type must be set before showDialog(DATE_DIALOG_ID) so the picker is seeded from
	    		// the right date.
	    		if (sel_pick_type == 0)
	    		{
	    			// Date.getYear counts from 1900, hence the +1900; Date and DatePicker both use
	    			// 0-based months, so getMonth passes through unchanged.
	    			dp.init(dStart.getYear() + 1900, dStart.getMonth(), dStart.getDate(), null);
	    			tp.setCurrentHour(dStart.getHours());
	    			tp.setCurrentMinute(dStart.getMinutes());
	    		}
	    		else
	    		{
	    			dp.init(dEnd.getYear() + 1900, dEnd.getMonth(), dEnd.getDate(), null);
	    			tp.setCurrentHour(dEnd.getHours());
	    			tp.setCurrentMinute(dEnd.getMinutes());
	    		}
	    		
	    		dialog = new AlertDialog.Builder(this)
	            .setView(view)
	            .setPositiveButton(R.string.ok, 
	            		new DialogInterface.OnClickListener() 
	                    {
	            			public void onClick(DialogInterface dialog, int whichButton) 
	            			{
	    	            		year = dp.getYear();
	    	            		month = dp.getMonth();	
	    	            		day = dp.getDayOfMonth();
	    	            		
	    	            		hour = tp.getCurrentHour();
	    	            		minute  = tp.getCurrentMinute();
	    	            		
	    	            		// Turns the 24-hour picker value into 12-hour text: 0 gives 12 AM,
	    	            		// 12 stays 12 PM, 13 gives 1 PM; with getFillTime, 13:05 shows as
	    	            		// 01:05 PM.
	    	            		String agm = "AM";
	    	            		if (hour >= 12) agm = "PM";
	    	            		if (hour > 12) hour -= 12;
	    	            		if (hour == 0) hour = 12;
	    	            		
	    	            		// The text uses APP_MONTHS indexed by the 0-based month, in the
	    	            		// same day, month, year, time order as the default format in
	    	            		// initInfo.
	    	            		if (sel_pick_type == 0)
	    	            			txtStart.setText(String.format("%d %s %d %s:%s %s", day, Constants.APP_MONTHS[month], year, getFillTime(hour), getFillTime(minute), agm));
	    	            		else 
	    	            			txtEnd.setText(String.format("%d %s %d %s:%s %s", day, Constants.APP_MONTHS[month], year, getFillTime(hour), getFillTime(minute), agm));
	    	            		// The picker opens next time on the date and time just picked.
	    	            		if (sel_pick_type == 0)
	    	            			dStart = new Date(Utils.getTimeStampFromDateStr(txtStart.getText().toString()));
	    	            		else
	    	            			dEnd = new Date(Utils.getTimeStampFromDateStr(txtEnd.getText().toString()));
	    	            		
	                            // This drops the cached dialog, so the next showDialog(DATE_DIALOG_ID) builds
	                            // a new picker seeded for the chosen field.
	                            removeDialog(Constants.DATE_DIALOG_ID);
	                        }
	                    })
	             .create();
	    		
	            break;    
	        
		    // Shown by saveRecordInfo when the trimmed description is empty; this OK handler and
		    // the ones below do nothing beyond closing the dialog.
		    case 601:
		    	dialog = new AlertDialog.Builder(this)
	            .setMessage(R.string.msg_input_auto_description_field)                 
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                }
	            })
	            .create();
		    	
		    	break; 
		    	
		    case Constants.INPUT_AUTO_SENSOR_DIALG_ID:
		    	dialog = new AlertDialog.Builder(this)
	            .setMessage(R.string.msg_input_auto_sensor_field)                 
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                }
	            })
	            .create();
		    	
		    	break; 
	            
	    	// Insert and update failures show the same message under separate ids.
	    	case Constants.INPUT_AUTO_RECORD_FAIL:
			    	dialog = new AlertDialog.Builder(this)
		            .setMessage(R.string.msg_save_autorecord_fail)                 
		            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                }
		            })
		            .create();
			    	
			    	break;
			    	
		    case Constants.UPDT_AUTO_RECORD_FAIL:
		    	dialog = new AlertDialog.Builder(this)
	            .setMessage(R.string.msg_save_autorecord_fail)                 
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                }
	            })
	            .create();
		    	
		    	break;
	      }
	      return dialog;
   }
	
	private int sel_pick_type = 0; // 0: start point, 1:end point
	
	public void initListener()
	{
		// Each listener fetches the Vibrator once when it is created, and each tap gives a 50 ms
		// buzz.
		btnSave.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	       
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				
				// The screen stays open when saveRecordInfo returns false, since it has already
				// shown the matching message.
				if (saveRecordInfo())
				{
					// CSRunService is asked to start only after the record has been stored.
					CSRunService.startRunService(EditAutoRecordScreen.this, false);
					
					if (sel_action_type == 0)
					{
						// In edit mode ViewAutoRecordScreen.instance runs initInfo again;
						// otherwise a new record was put at the front of itemList, so the list
						// adapter is told its data changed.
						if (RecordViewScreen.instance.action_type == 1)				
						{
							ViewAutoRecordScreen.instance.initInfo();
						}					
						else
						{
							RecordViewScreen.instance.listAdapter.notifyDataSetChanged();					
						}
						
						finish();
					}
					else
					{
						finish();
					}
				}
			}
	    });
		
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	       
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				finish();
			}
	    });
		
		startLayout.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	       
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				sel_pick_type = 0;
				showDialog(Constants.DATE_DIALOG_ID);
			}
	    });
		
		endLayout.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	       
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				sel_pick_type = 1;
				showDialog(Constants.DATE_DIALOG_ID);
			}
	    });
	}
 
	/**
	 * Returns true only when the record was stored. Description and sensor are trimmed and checked
	 * in that order, so with both empty only the description message shows; the dates are saved as
	 * the shown text without further checks.
	 */
	private boolean saveRecordInfo()
	{	
		boolean result = false;
		
		String description = txtDescription .getText().toString().trim();
		String sensor = txtSensor.getText().toString().trim();
		
		String startDate = txtStart.getText().toString();
		String endDate = txtEnd.getText().toString();
		
		if (description.equals(""))
		{			
			showDialog(601);
			txtDescription.requestFocus();
		}
		else if (sensor.equals(""))
		{
			showDialog(Constants.INPUT_AUTO_SENSOR_DIALG_ID);
			txtSensor.requestFocus();
		}		
		else
		{			
			// Mode 0 either updates RecordViewScreen's selected record in place or inserts a new
			// one; any other mode only inserts.
			if (sel_action_type == 0)
			{
				Record record;
				
				if (RecordViewScreen.instance.action_type == 1 && RecordViewScreen.instance.selRecord != null)				
				{
					// The selected record object is changed before the update call, so the object
					// RecordViewScreen holds already carries the new values.
					record = RecordViewScreen.instance.selRecord;
					
					record.setRecord_type(0);
					record.setKid(HomeScreen.instance.selKid);
					
					record.setDescription(description);	
					record.setSensor(sensor);
					
					record.setStartDate(startDate);
					record.setEndDate(endDate);	 	
					
					// A false update shows the failure dialog and returns false, leaving the
					// screen open.
					if (!DatabaseUtil.updateAutoRecord(record))
					{
						showDialog(Constants.UPDT_AUTO_RECORD_FAIL);
						return result;
					}
				}
				else
				{
					record = new Record();
				
					record.setRecord_type(0);
					record.setKid(HomeScreen.instance.selKid);
					
					record.setDescription(description);			 				
					record.setDescription(description);
					
					record.setSensor(sensor);
					
					record.setStartDate(startDate);
					record.setEndDate(endDate);	 
					
					// insertAutoRecord returns -1 on failure and the new row id otherwise; the id
					// is set on the record before it goes to the front of itemList.
					int r_id = DatabaseUtil.insertAutoRecord(record);
					
					if (r_id == -1)
					{
						showDialog(Constants.INPUT_AUTO_RECORD_FAIL);
						return result;
					}
					
					record.setId(r_id);
					RecordViewScreen.instance.itemList.add(0, record);
				}
				
				if (sel_action_type == 0)
					RecordViewScreen.instance.selRecord  = record;
			}
			else
			{
				Record record = new Record();
				
				record.setRecord_type(0);
				// In this mode the kid comes from KidRecordScreen.instance, and the record is not
				// added to any list here.
				record.setKid(KidRecordScreen.instance.selKid);
				
				record.setDescription(description);	
				record.setDescription(description);
				
				record.setSensor(sensor);
				
				record.setStartDate(startDate);
				record.setEndDate(endDate);	 
				
				int r_id = DatabaseUtil.insertAutoRecord(record);
				
				if (r_id == -1)
				{
					showDialog(Constants.INPUT_AUTO_RECORD_FAIL);
					return result;
				}
				
				record.setId(r_id);
			}
				
			result = true;
		}
		
		return result;		
	}
	
	/**
	 * Pads to two digits: 7 gives 07, 15 stays 15.
	 */
	private String getFillTime(int tm)
	{
		return (tm < 10) ? String.format("%s%d", "0", tm) : String.format("%d", tm);
	}
	private boolean isMyServiceRunning() 
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
        {
            if (service.service.getClassName().contains("CSRunService")) 
            {
                return true;
            }
        }
        return false;
    }
}
