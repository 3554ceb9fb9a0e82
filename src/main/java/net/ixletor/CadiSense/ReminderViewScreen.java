/*
 * Lists the reminders of ReminderScreen.selKid, optionally including expired ones, with a progress
 * spinner shown while loading. loadingReminder queries on a worker thread, shows the spinner, and
 * on the UI thread refills itemList, hides the spinner and notifies the adapter; the expire
 * checkbox reruns it. Tapping a row or the add button opens EditReminderScreen with action_type 1
 * or 0. Views whose clicks reach onClick carry a Reminder tag and open a delete confirmation.
 */
package net.ixletor.CadiSense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Reminder;
import net.ixletor.ListAdapter.ReminderListAdapter;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

public class ReminderViewScreen extends NavigationActivity implements View.OnClickListener {

	private TextView        	txtTitle;
    private Button         		btnAdd;
    private Button         		btnBack;
    
    public CheckBox        		chkExpire;
	private ListView 			listView;
	
	public ArrayList<Reminder> itemList = new ArrayList<Reminder>();
	public ReminderListAdapter listAdapter;
	
	/**
	 * Assigned at the end of onCreate, once the list and listeners are ready.
	 */
	public static ReminderViewScreen instance = null;  
	
	/**
	 * An untitled dialog that holds only a ProgressBar, used as the loading indicator.
	 */
	private Dialog        mSpinner = null;
	/**
	 * Mirrors the checkbox; false until it is ticked, and passed to loadReminderList as the
	 * expired filter.
	 */
	private boolean 	  showExpire = false;
	/**
	 * The reminder being edited or deleted; set before EditReminderScreen starts or before the
	 * delete dialog is shown.
	 */
	public Reminder 	  reminder = null;
	/**
	 * 0 when adding a new reminder, 1 when editing a tapped row.
	 */
	public int			  action_type = 0;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reminder_view);
        
        // Built on the parent activity's context because this screen is hosted inside a navigation
        // group.
        mSpinner = new Dialog(this.getParent(), R.style.NewDialog);
        mSpinner.addContentView(new ProgressBar(this.getParent()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        //Set Value to controls.
        btnBack			= (Button)findViewById(R.id.btnCancel);
        btnAdd			= (Button)findViewById(R.id.btnDone);
        txtTitle		= (TextView)findViewById(R.id.lblTitle);
        
        if ( ReminderScreen.selKid != null ) 
        	txtTitle.setText(ReminderScreen.selKid.getName() + "'s Reminder");       
        
        chkExpire   	= (CheckBox)findViewById(R.id.chkExpire);
        listView = (ListView)findViewById(R.id.listView);
        
        listAdapter = new ReminderListAdapter(this,0,itemList, 1);
        // Row views send their clicks to this activity's onClick, which reads each view's Reminder
        // tag.
        listAdapter.onClickListner(this);
		listView.setAdapter(listAdapter);
		
        //set Listener for controls;
        initListener();
        
		//Laoding data.
        loadingReminder();
        
        instance = this;
	}
	
	public void loadingReminder()
    {
    	Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The reminders are read here; the adapter's list is refilled on the UI thread,
				// where the list view reads it.
				final ArrayList<Reminder> reminders = new ArrayList<Reminder>();
				loadReminder(reminders);
				runOnUiThread(new Runnable() {
					public void run() {                 	
						itemList.clear();
						itemList.addAll(reminders);
						hideLoadingDlg();
						listAdapter.notifyDataSetChanged();
					}
				});				
			}
		});
    	thread.start();
    	
    	// Called from the UI thread, runOnUiThread shows the spinner at once, while the worker's
    	// refill is queued behind the current UI work, so the hide always comes after the show.
    	showLoadingDlg();
    }  
	
	private void loadReminder(ArrayList<Reminder> reminders) {
		Kid selKid = ReminderScreen.selKid; 
		// With no selected kid, nothing is loaded.
		if ( selKid != null )
		{
			reminders.clear();
			reminders.addAll(DatabaseUtil.loadReminderList(selKid, showExpire));  
		}
	}
	
	public void showLoadingDlg()
    {
        this.runOnUiThread( new Runnable()
        {
            public void run()
            {
                // The isShowing checks keep repeated reloads from showing the spinner twice or
                // cancelling it when it is not open.
                if(!mSpinner.isShowing())
                {
                    mSpinner.show();
                }
            }
        });
    }
    
    public void hideLoadingDlg()
    {
        this.runOnUiThread( new Runnable()
        {
            public void run()
            {
                if(mSpinner.isShowing())
                    mSpinner.cancel();
            }
        });
    }
	
	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				action_type = 1;
				// The field is set before EditReminderScreen starts.
				reminder = itemList.get(index);
				
				Intent intent = new Intent(ReminderViewScreen.this, EditReminderScreen.class);
				startActivity(intent);
			}
        });
        
        btnAdd.setOnClickListener(new Button.OnClickListener() {
        	Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);	
				
				action_type = 0;
				Intent intent = new Intent(ReminderViewScreen.this, EditReminderScreen.class);
				startActivity(intent);
			}
        });
        
        btnBack.setOnClickListener(new Button.OnClickListener() {
        	Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				
				Intent intent = new Intent(ReminderViewScreen.this, ReminderScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				goNextHistory("ReminderScreen", intent);
			}
        });
        
        chkExpire.setOnClickListener(new CheckBox.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox state is copied into showExpire before reloading, so the query uses
				// the new setting.
				showExpire = chkExpire.isChecked();  
				loadingReminder(); 
			}        	
        });
	}
	
	@Override
	public void onBackPressed() {
		NavigationGroupActivity activity = (NavigationGroupActivity)this.getParent();
		activity.back();
	}

	@Override
	public void onClick(View v) {
		Reminder reminder = null;

		reminder = (Reminder)v.getTag();
		// A view with no Reminder tag is ignored.
		if (reminder != null)
		{
			this.reminder = reminder;
			// The dialog's message is fixed and the OK handler reads the reminder field when it is
			// pressed, so a cached dialog still deletes the reminder chosen last.
			showDialog(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch(id) {
        case 0:
            dialog = new AlertDialog.Builder(this.getParent())
            .setMessage(R.string.msg_confirm_del_reminder)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// Only a successful delete removes the reminder's notification and drops the
                	// row; a failed delete leaves both.
                	if (DatabaseUtil.deleteReminder(reminder)==true)
                	{
                		Utils.removeNotificationForRemind(ReminderViewScreen.this, reminder);
    					itemList.remove(reminder);
    					listAdapter.notifyDataSetChanged();
    				}
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // Cancel does nothing beyond dismissing the dialog.
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            })
            .create();
            break;
        default:
        	dialog = null;
        	break;
        }
        return dialog;
	}
}
