/*
 * Shows the signed-in user's header details and a list of kid profiles, and routes taps to other
 * screens. Kids are loaded from DatabaseUtil into kidList, which the adapter displays. loadingKids
 * reads the database on a worker thread, while reload and deletion refresh the list on the UI
 * thread, and each refill is followed by notifyDataSetChanged. Taps, row buttons and long presses
 * set selKid before opening the record view, the edit screen or the delete dialog. instance and
 * handler let other code reach the live screen and ask for a reload by posting the text reload.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.ListAdapter.HomeListAdapter;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

public class HomeScreen extends NavigationActivity implements OnClickListener {	
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so it is null before onCreate finishes
	 * and after the screen is destroyed.
	 */
	public static HomeScreen instance = null;
	private ImageView imgHelp;
	private ImageView imgMan;
	private TextView txtKid;
	private TextView txtMan;
	private TextView txtMonitor;
	private ListView listView;
	private Button btnAdd;
	/**
	 * Filled and emptied in place and never reassigned, so the object given to the adapter in
	 * onCreate stays the one being changed.
	 */
	private ArrayList<Kid> kidList = new ArrayList<Kid>();
	public HomeListAdapter listAdapter;
	/**
	 * The kid picked by the last row tap, row button or long press; the delete dialog and its OK
	 * button read it.
	 */
	public Kid selKid;			
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	        
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.home);
        imgMan = (ImageView)findViewById(R.id.imgMan);
        imgHelp   = (ImageView)findViewById(R.id.imgHelp);
        txtMan = (TextView)findViewById(R.id.txtMan);
        txtKid  = (TextView)findViewById(R.id.txtKid);
        txtMonitor = (TextView)findViewById(R.id.txtMonitor);
        btnAdd = (Button)findViewById(R.id.btnAdd);
        initHeadInfo();
                
        listView = (ListView)findViewById(R.id.listView);        
        listAdapter = new HomeListAdapter(this, 0, kidList);
        // This activity becomes the adapter's click listener, handled in onClick below.
        listAdapter.onClickListner(this);
        listView.setAdapter(listAdapter);
        initListener();        
        loadingKids();
        instance = this;
    }
	
	private void initHeadInfo() {
		txtMan.setText(Constants.USER_FIRST_NAME);
		int kidCount = DatabaseUtil.getKidCount();
		// The plural is chosen only above one: 2 gives "2 profiles created", while 1 and 0 give
		// the singular form.
		if (kidCount > 1)
			txtKid.setText(String.format("%d profiles created", kidCount));
		else
			txtKid.setText(String.format("%d profile created", kidCount));
				
		int monitorCount = DatabaseUtil.getActiveMonitorCounter();
		txtMonitor.setText(String.format("%d active monitor running", monitorCount));
		
		// An empty path leaves imgMan as the layout set it; otherwise the background is cleared so
		// only the loaded photo is drawn.
		if (!Constants.USER_PHOTO_PATH.equals("")) {
	    	imgMan.setScaleType(ScaleType.FIT_XY);
	    	imgMan.setBackgroundDrawable(null);
			imgMan.setImageBitmap(
					Utils.getBitmapByPath(
							Constants.USER_PHOTO_PATH, 75, 75));
		}
	}
	
	private void loadKidsList(ArrayList<Kid> kids) {
		kidList.clear();
		kidList.addAll(kids);
	}
	
	public void loadingKids() {
		(new Thread(new Runnable() {
			public void run() {
				// The kids are read here; the adapter's list is refilled on the UI thread, where
				// the list view reads it.
				final ArrayList<Kid> kids = DatabaseUtil.loadKidsList();
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {						
						loadKidsList(kids);
						listAdapter.notifyDataSetChanged();
					}
				});
			}
		})).start();
	}
	
	private void initListener() {		
		imgHelp.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            @Override
            public void onClick(View view) {			
        		vibrator.vibrate(50L);
        		WebView.url = "http://www.help.example/help.html";
        		Intent intent = new Intent(HomeScreen.this, WebView.class);
            	startActivity(intent);
            }
        });
		
		btnAdd.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            @Override
            public void onClick(View view) {			
        		vibrator.vibrate(50L);
            	Intent intent = new Intent(HomeScreen.this,NewKidScreen.class);
            	startActivity(intent);
            }
        });
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					View view, 
					int position,
					long id) {					
				
				// position indexes kidList directly, which matches the rows shown because every
				// change to the list is followed by notifyDataSetChanged.
				selKid = kidList.get(position);
		    	if(selKid!=null) {	    		
			    	Intent intent = new Intent(HomeScreen.this, RecordViewScreen.class);			    	
			    	// CLEAR_TOP together with SINGLE_TOP lets an existing RecordViewScreen be
			    	// brought forward and reused instead of stacking a new one.
			    	intent.setFlags(
			    			Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_SINGLE_TOP
					);					
			    	goNextHistory("RecordViewScreen", intent);
		    	}
			}			
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, 
					View view, 
					int position,
					long id) {
				selKid = kidList.get(position);
				// Drop the cached dialog so it shows the currently selected kid
				removeDialog(0);
				showDialog(0);
				return true;
			}			
		});							
	}	
	
	/**
	 * synchronized covers only posting the runnable; the header refresh, database read and list
	 * refill all run later on the UI thread.
	 */
	public synchronized void reload() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initHeadInfo();				
				kidList.clear();				
				kidList.addAll(DatabaseUtil.loadKidsList());
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The cast requires this screen to be hosted in a NavigationGroupActivity, and back
		// navigation is left entirely to that parent.
		NavigationGroupActivity parent =
			(NavigationGroupActivity)getParent();
		
		parent.back();
		return;	
	}

	@Override
	public void onClick(View v) {
		// The Kid is read from the clicked view's tag, so the adapter must store one there before
		// this listener fires.
		selKid = (Kid)v.getTag();
		Intent intent = new Intent(HomeScreen.this, EditKidScreen.class);
		startActivity(intent);
		
	}
	
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String actionmsg =(String) msg.obj;
			if(actionmsg.equals("reload")) 
				reload();
		}
    };
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;		
		switch(id) {
		case 0:
			// The parent activity serves as the dialog's context. The message reads selKid when
			// the dialog is built, which is why the long-press handler removes the cached dialog
			// first.
			dialog = new AlertDialog.Builder(this.getParent())
			.setMessage("Do you want to delete " + selKid.getName() + "?")				
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// The row and the header counts change only when the database delete reports
					// success.
					if(DatabaseUtil.deleteKid(selKid)) {
						kidList.remove(selKid);
						initHeadInfo();
						listAdapter.notifyDataSetChanged();
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(0);
				}
			})
			.create();
		break;		
		}
		return dialog;
	}
	
}
