/*
 * Shows the records of the kid selected on HomeScreen: a header with name, birthday and age, next
 * reminder, latest temperature and photo, above a searchable record list. onCreate binds the
 * views, fills the header, attaches the adapter to itemList, wires the listeners and starts a
 * background load. Searching, the search box losing focus, and a "reload" message or reload() call
 * refill itemList and notify the adapter. Taps open a view screen chosen by record type, long
 * presses open a delete confirmation, and the add button opens a menu for a new manual or
 * monitored record.
 */
package net.ixletor.CadiSense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Record;
import net.ixletor.Entity.Reminder;
import net.ixletor.ListAdapter.RecordListAdapter;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

public class RecordViewScreen extends NavigationActivity {
	private LinearLayout		layoutContent;
	private LinearLayout		searchContent;
	private ImageView			imgPhoto;
	private ImageView			imgReminder;
	private ImageView			imgMonitor;
    private TextView        	txtTitle;
    private TextView            txtBirthday;
    private TextView        	txtReminder;
    private TextView        	txtMonitor;
    private TextView			txtSearch;
    private Button         		btnAdd;
    private Button         		btnCancel;
    private Button         		btnSearch;
    
	private ListView 			listView;
	
	/**
	 * 0 when one of the new-record menu entries is chosen, 1 when an existing record is tapped.
	 */
	public int action_type;
	/**
	 * The adapter keeps this exact list, so it is refilled in place with clear/addAll and never
	 * replaced; in this class every change to it runs on the UI thread.
	 */
	public ArrayList<Record> itemList = new ArrayList<Record>();
	public RecordListAdapter listAdapter;
	
	/**
	 * Assigned at the end of onCreate and cleared in onDestroy, so it is null before the screen is
	 * built and after it is destroyed.
	 */
	public static RecordViewScreen instance;
	/**
	 * Set by a tap or long press; the delete dialog reads it when it is built and when OK is
	 * pressed.
	 */
	public Record selRecord;
	
	/**
	 * Filter passed to DatabaseUtil.loadRecordList; it stays empty until the search button is
	 * pressed or the search box loses focus.
	 */
	private String searchRecordName="";

	//Reloads the screen when a "reload" message arrives.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a String payload equal to "reload" refreshes the screen; other strings are
			// ignored.
			if (((String) msg.obj).equals("reload")) {
				reload();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record);       
        
        //Set Value to controls;
        layoutContent	= (LinearLayout)findViewById(R.id.item_content);
        searchContent	= (LinearLayout)findViewById(R.id.searchLayout);
        
        imgPhoto		= (ImageView)findViewById(R.id.imgPhoto);
        imgReminder		= (ImageView)findViewById(R.id.imgReminder);
        imgMonitor		= (ImageView)findViewById(R.id.imgMonitor);
        
        txtTitle		= (TextView)findViewById(R.id.txtTitle);
        txtBirthday		= (TextView)findViewById(R.id.txtBirthday);
        txtReminder		= (TextView)findViewById(R.id.txtReminder);
        txtMonitor		= (TextView)findViewById(R.id.txtMonitor);
        txtSearch		= (TextView)findViewById(R.id.txtSearch);
        
        btnAdd			= (Button)findViewById(R.id.btnAdd);
        btnCancel		= (Button)findViewById(R.id.btnCancel);
        btnSearch		= (Button)findViewById(R.id.btnSearch);
        
        // The header reads HomeScreen.instance.selKid directly, so a kid must already be selected
        // on HomeScreen when this screen is created.
        initHeadInfo();
        
        //Initialize ListView and its Adapater.
        listView = (ListView)findViewById(R.id.listView);
		// Binding the adapter before the first load lets the background result reach the view
		// through notifyDataSetChanged alone.
		listAdapter = new RecordListAdapter(this, 0, itemList);
		listView.setAdapter(listAdapter);
        
        //set Listener for controls;
        initListener();
        
        //Laoding data.
        loadingRecords();
        
        // Assigned only after the views, adapter and listeners are ready.
        instance = this;
		
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("Select Menu");
        
       	// These titles are matched as plain strings in onContextItemSelected, so both places must
       	// use exactly the same text.
       	menu.add("New Record");
       	menu.add("Cadi.Sense Monitoring");
        menu.add("Cancel");
	   
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Dispatch is by title; "Cancel" matches neither branch and just closes the menu, and true
		// marks the selection as handled in every case.
		String menu_name = item.getTitle().toString();
			
		if ( menu_name.equals("New Record") ) {	
			action_type = 0;			
			Intent intent = new Intent(this, EditManualRecordScreen.class);
			startActivity(intent);			
		}	
		else if ( menu_name.equals("Cadi.Sense Monitoring") ) {
			action_type = 0;
			// The static selector on EditAutoRecordScreen is set before that activity starts.
			EditAutoRecordScreen.sel_action_type = 0;
			Intent intent = new Intent(this, EditAutoRecordScreen.class);
			startActivity(intent);
		}

		return true;
	}
    
    public void loadingRecords()
    {
    	// The database query runs on a worker thread. The adapter's list can only be changed and
    	// notified on the UI thread, so the loaded records are posted back to refill itemList.
    	Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<Record> records = new ArrayList<Record>();
				loadRecords(records);  
				runOnUiThread(new Runnable() {
					public void run() { 
						itemList.clear();
						itemList.addAll(records);
						listAdapter.notifyDataSetChanged();
					}
				});
			}
		});
    	thread.start();
    }  
	/**
	 * Called with a fresh local list from the worker thread in loadingRecords, or with itemList
	 * itself on the UI thread from reload.
	 */
	private void loadRecords(ArrayList<Record> records) {
		// With no selected kid, records is left unchanged rather than cleared.
		Kid selKid = HomeScreen.instance.selKid; 
		if ( selKid != null )
		{
			records.clear();
			records.addAll(DatabaseUtil.loadRecordList(selKid, searchRecordName));  
		}
	}
	
	private void initHeadInfo() {
		// A gender of 0 picks the male background colour for both the content and search areas;
		// any other value picks the female colour.
		if (HomeScreen.instance.selKid.getGender() == 0) {
			layoutContent.setBackgroundColor(this.getResources().getColor(R.color.LIST_MALE_BG_COLOR));	
			searchContent.setBackgroundColor(this.getResources().getColor(R.color.LIST_MALE_BG_COLOR));	
		} else {
			layoutContent.setBackgroundColor(this.getResources().getColor(R.color.LIST_Female_BG_COLOR));
			searchContent.setBackgroundColor(this.getResources().getColor(R.color.LIST_Female_BG_COLOR));	
		}
		
		txtTitle.setText(HomeScreen.instance.selKid.getName());
        // The text is the stored date of birth followed by the difference from now in parentheses,
        // in the form "<dob>(<difference>)".
        txtBirthday.setText(HomeScreen.instance.selKid.getDob() +"(" + Utils.calcDateDiffFromNow(HomeScreen.instance.selKid.getDob()) + ")");
        String reminderDate = "";
        Reminder reminder = DatabaseUtil.getNextReminderSinceNow(HomeScreen.instance.selKid.getId()); 
        // With no upcoming reminder the icon and text are hidden and reminderDate stays empty, so
        // the label is also cleared.
        if (reminder == null)
        {
			imgReminder.setVisibility(View.INVISIBLE);
			txtReminder.setVisibility(View.INVISIBLE);
        }
        else
        {
            // An empty course gives "Name on Due"; otherwise the course is added, e.g. name
            // "Checkup" and course "Dental" give "Checkup Dental on <due date>".
            if(!reminder.getCourse().equals(""))
            {
            	reminderDate  = String.format ("%s %s on %s",  reminder.getName(), reminder.getCourse(), reminder.getDueDate());
            }
        	else
        	{
                reminderDate  = String.format ("%s on %s", reminder.getName(), reminder.getDueDate());
        	}
        }
        txtReminder.setText(reminderDate);  
        
        String strTemper = DatabaseUtil.getLastRecordTemper(HomeScreen.instance.selKid.getId());
        // An empty string means there is no last temperature, so the monitor icon and text are
        // hidden; otherwise the value is rendered as HTML.
        if (strTemper.equals(""))
        {
			imgMonitor.setVisibility(View.INVISIBLE);
			txtMonitor.setVisibility(View.INVISIBLE);
        }
        else
        {
            txtMonitor.setText(Html.fromHtml(strTemper));
        }

        if (!HomeScreen.instance.selKid.getPhoto().equals(""))
        {
        	imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            // A non-empty photo path is decoded to 75 by 75 and stretched with FIT_XY; an empty
            // path leaves the layout's default image.
            imgPhoto.setImageBitmap(Utils.getBitmapByPath(HomeScreen.instance.selKid.getPhoto(), 75, 75));
        }
	}
	
	private void initListener() {  
		
		btnAdd.setOnClickListener(new Button.OnClickListener() {
			// The vibrator is looked up once, when the listener is created, and each tap buzzes
			// for 50 ms.
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				// Making this activity the menu's creator routes it through onCreateContextMenu
				// and onContextItemSelected above.
				v.setOnCreateContextMenuListener(RecordViewScreen.this);
				v.showContextMenu();
			}
		});
		
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Intent intent = new Intent(RecordViewScreen.this, HomeScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Navigation goes through the parent group's history under the "HomeScreen" key,
				// not through startActivity.
				RecordViewScreen.this.goNextHistory("HomeScreen", intent);
			}
		});
		
		btnSearch.setOnClickListener(new Button.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				// The current box text, possibly empty, becomes the filter before the records are
				// reloaded.
				searchRecordName = txtSearch.getText().toString();
				loadingRecords();
			}
		});
		
		txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only losing focus triggers a search, so typing in the box alone does not reload.
				if ( hasFocus == false )
				{
					searchRecordName = txtSearch.getText().toString();
					loadingRecords();
				}				
			}
		});                    
		
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				action_type = 1;	
				selRecord = itemList.get(index);
				
				// Record type 0 opens the auto-record view; any other type opens the manual-record
				// view.
				if ( selRecord.getRecord_type() == 0 ) {
					Intent intent = new Intent(RecordViewScreen.this, ViewAutoRecordScreen.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        goNextHistory("ViewAutoRecordScreen", intent);
				} else {
					Intent intent = new Intent(RecordViewScreen.this, ViewManualRecordScreen.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        goNextHistory("ViewManualRecordScreen", intent);
				}
			}        
    	});
    	
    	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				selRecord = itemList.get(index);
				// Drop a cached dialog (one closed with the back key) so it shows this record.
				removeDialog(0);
				showDialog(0);
				return true;
			}        
    	});
    } 
    
    /**
     * Runs the header refresh and the record query on the UI thread, then notifies the adapter.
     */
    public synchronized void reload()
    {
        // The header is rebuilt as well, so a new reminder or temperature shows up together with
        // the record list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	initHeadInfo();
            	// This runs on the UI thread and fills itemList in place; with no selected kid the
            	// current list is left as it is.
            	loadRecords(itemList); 
            	listAdapter.notifyDataSetChanged();
            }
        });
    }
    
    //confirm delete record
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case 0:
            // The dialog is built on the parent activity's context because this screen runs inside
            // a NavigationGroupActivity, as the cast in onBackPressed shows.
            dialog = new AlertDialog.Builder(getParent())
            .setMessage("Confirm delete "+ selRecord.getDescription().split("\n")[0] +"?")
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// The row is removed only when the database delete succeeds; either way the
                	// dialog is discarded so the next long press builds a new one for the new
                	// selRecord.
                	if ( DatabaseUtil.deleteRecord(selRecord) == true) {
    					itemList.remove(selRecord);
    					listAdapter.notifyDataSetChanged(); 
                    }
                	removeDialog(0);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	removeDialog(0);
                }
            })
            .create();
            break;
        default:
        	// Any id other than 0 has no dialog.
        	dialog = null;
        	break;
        }
        return dialog;
    }
    
	public void onBackPressed() {
		// Back is delegated to the parent navigation group, which manages the screen history.
		NavigationGroupActivity activity = (NavigationGroupActivity)this.getParent();
		activity.back();
	}
	
	public void onDestroy() 
	{
		super.onDestroy();
		// Clearing the static reference stops it from pointing at a destroyed activity.
		instance = null;
	}
}
