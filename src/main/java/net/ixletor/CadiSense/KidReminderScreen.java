/*
 * Builds a list of upcoming reminders for the kid held in NewKidScreen.kid from two parallel
 * string-array resources, lets the user change each entry's lead time through a context menu, then
 * saves the kid with or without those reminders. The kid is inserted first, its new id is set
 * through each reminder's kid, and each reminder is inserted and its notification scheduled,
 * stopping at the first failure. On success, exit closes this screen and NewKidScreen and reloads
 * HomeScreen.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Reminder;
import net.ixletor.ListAdapter.ReminderListAdapter;

public class KidReminderScreen extends Activity{
	private Button btnCancel, btnSave, btnSkip;
	private ListView listView;
	private ArrayList<Reminder> itemList = new ArrayList<Reminder>();
	
	/**
	 * Position of the row last tapped; the item click listener sets it before showing the menu,
	 * and onContextItemSelected uses it to pick the reminder to change.
	 */
	public int selRow = 0;
	/**
	 * Name of the reminder whose insert failed, read when the failure dialog is built.
	 */
	private String selReminder = "";
	
	private ReminderListAdapter listAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      setContentView(R.layout.kid_reminder_view);
	    
		  btnCancel = (Button)findViewById(R.id.btnCancel);
		  btnSave = (Button)findViewById(R.id.btnSave);
		  btnSkip = (Button)findViewById(R.id.btnSkip);
		  listView = (ListView)findViewById(R.id.listView);  
		  
		  initReminder();
		  initListener();
		  
		  listAdapter = new ReminderListAdapter(this, 0, this.itemList, 0);
		  listView.setAdapter(listAdapter);
		  
	
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// These titles are matched literally in onContextItemSelected, so any text change must be
		// made in both places.
		menu.setHeaderTitle("Select Date");
		menu.add("1 day");
		menu.add("3 days");
		menu.add("5 days");
		menu.add("1 week");
		menu.add("2 weeks");
		menu.add("1 month");
	   }

	   @Override
	   public boolean onContextItemSelected(MenuItem item) {
		   // Each title maps to a day count, e.g. "1 week" gives 7 and "1 month" gives 30; a title
		   // matching none leaves beforeDay unchanged.
		   Reminder reminder = this.itemList.get(selRow); 
		   String title = item.getTitle().toString();
		    if (title.equals("1 day")) {
		    	reminder.setBeforeDay(1);
		    }
		    if (title.equals("3 days")) {
		    	reminder.setBeforeDay(3);
		    }
		    if (title.equals("5 days")) {
		    	reminder.setBeforeDay(5);
		    }
		    if (title.equals("1 week")) {
		    	reminder.setBeforeDay(7);
		    }
		    if (title.equals("2 weeks")) {
		    	reminder.setBeforeDay(14);
		    }
		    if (title.equals("1 month")) {
		    	reminder.setBeforeDay(30);
		    }
		    listAdapter.notifyDataSetChanged();		    	
		    
		    
		return true;
	   }	
	
     	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids other than the two handled here return null.
		switch (id) {
		// adding the kid failed
		case Constants.KID_ADD_FAIL_DIALG_ID:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.msg_fail_kid_add)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			break;

		// adding a reminder failed
		case Constants.REMINDER_ADD_FAIL_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
				.setMessage(String.format("Adding reminder (%s) failed", selReminder))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			break;
		}		
		return dialog;
	}  
	
	
	
	private void initReminder() {
		String[] vaccineList = getResources().getStringArray(R.array.reminder_vaccine_list);
		String[] courseList = getResources().getStringArray(R.array.reminder_course_list);

		this.itemList = new ArrayList<Reminder>();
		// Index i is read from both arrays, so each needs at least REMINDER_TEMPLATE_SIZE entries,
		// and the vaccine and course at one index belong together.
		for (int i = 0; i < Constants.REMINDER_TEMPLATE_SIZE; i++ ) {
			String vaccine = vaccineList[i];
			String course = courseList[i];
			
			// HPV vaccine is skipped for gender 0
			if (vaccine.contains("HPV X 3") && (NewKidScreen.kid.getGender() == 0)) {
				continue;
			}
					
			Reminder reminder = new Reminder();
			
			reminder.setName(vaccine);
			reminder.setCourse(course);
			reminder.setKid(NewKidScreen.kid);
			reminder.setBeforeDay(Constants.SYSTEM_DEFAULT_REMINDER_DUR);
			String due_date = Utils.getDueDate(reminder, NewKidScreen.kid);
			
			long todayTimeStamp = System.currentTimeMillis();
			// Both sides are millisecond timestamps, so a due time equal to the current instant is
			// still kept.
			long dueTimeStamp = Utils.getTimeStampFromFixDateStr(due_date);
			
			// only reminders that are not yet due are listed
			if (todayTimeStamp <= dueTimeStamp) {
				String dueDateString = Utils.getDateStrFromGMTDate(due_date);
				dueDateString = String.format("%s %s", dueDateString, Constants.SYSTEM_NOTIFICATION_TIME);
				reminder.setDueDate(dueDateString);
				
				
				String remindDate = "";
				// Every reminder starts with SYSTEM_DEFAULT_REMINDER_DUR as its lead time, and a
				// zero lead time also falls back to that default.
				if (reminder.getBeforeDay() == 0) {
					remindDate = Utils.subDate(due_date, 2, Constants.SYSTEM_DEFAULT_REMINDER_DUR);
				}else {
					remindDate = Utils.subDate(due_date, 2, reminder.getBeforeDay());
				}
				 
				String remindDateString = Utils.getDateStrFromGMTDate(remindDate);
				remindDateString = String.format("%s %s", remindDateString, Constants.SYSTEM_NOTIFICATION_TIME);
				reminder.setRemindDate(remindDateString);
				
				this.itemList.add(reminder);
			}
		}
	}
	
	private void initListener() {
	
		btnCancel.setOnClickListener(new View.OnClickListener() {

			// The vibrator is fetched once, when the listener is created, and each click vibrates
			// for 50 ms before acting.
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				finish();
			}// end onClick
			
		});//end btnCancel
		
		btnSave.setOnClickListener(new View.OnClickListener() {

			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);		
						
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				
				
				 // A return of -1 means the kid was not stored; then no reminders are written and
				 // only the failure dialog appears.
				 int kidId = DatabaseUtil.insertKid(NewKidScreen.kid);			 
				    
					 if (kidId != -1) {
						      					   
						 for (int i=0; i < itemList.size(); i ++) {
							 Reminder reminder = itemList.get(i);
							 reminder.getKid().setId(kidId);
							 int reminderId = DatabaseUtil.insertReminder(reminder);
							 // On the first failed insert the loop stops; reminders already
							 // inserted keep their notifications, the kid stays stored and the
							 // screen stays open.
							 if (reminderId == -1) {
								 selReminder = reminder.getName();
								 showDialog(Constants.REMINDER_ADD_FAIL_DIALOG_ID);
								 return;
							 }
							 reminder.setId(reminderId);
							 
							 Utils.addNotificationForRemind(KidReminderScreen.this, reminder);
						 }						 
						 
						 exit();
					   
						
					} else {
						showDialog(Constants.KID_ADD_FAIL_DIALG_ID);			
					}
				 
				
			}// end onClick
			
		});//end btnSave
		
		
		btnSkip.setOnClickListener(new View.OnClickListener() {

			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);			
			@Override
			public void onClick(View v) {
		
				vibrator.vibrate(50);
			
				
				
				// Skip stores only the kid, with no reminders or notifications.
				int kidId = DatabaseUtil.insertKid(NewKidScreen.kid);
				if ( kidId == -1) {
					showDialog(Constants.KID_ADD_FAIL_DIALG_ID);
				} else {
					
					exit();
				}
				
					    
				
			}// end onClick
			
		});//end btnSkip
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				selRow = position;
				// This activity is registered as the context-menu listener at click time, so the
				// menu opens for the row just recorded in selRow.
				parent.setOnCreateContextMenuListener(KidReminderScreen.this);
				parent.showContextMenu();
			}
		});
		
	}
	

	private void exit(){
		// Relies on NewKidScreen.instance and HomeScreen.instance being set; both the kid-entry
		// screen and this one close before the home screen reloads.
		NewKidScreen.instance.finish();
		finish();
		HomeScreen.instance.reload();	
	}
	
		
}
