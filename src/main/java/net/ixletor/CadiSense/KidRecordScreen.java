/*
 * Lists kid profiles so that one can be chosen before moving on to EditAutoRecordScreen, and
 * returns to MonitorScreen on Back. Tapping a row marks that kid with state 1, resets the previous
 * pick to 0 and enables Next, which stays disabled until a choice is made.
 */
package net.ixletor.CadiSense;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.ListAdapter.KidRecordListAdapter;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

public class KidRecordScreen extends NavigationActivity {
	/**
	 * Points at the most recently created screen; it is set at the end of onCreate.
	 */
	public static KidRecordScreen instance = null;
	private Button btnNext;
	private Button btnBack;
	private ListView listView;
	private ArrayList<Kid> kidList;
	private KidRecordListAdapter listAdapter;
	public Kid selKid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kidrecord);
		listView = (ListView)findViewById(R.id.listView);		
        btnNext   = (Button)   findViewById(R.id.btnNext);
        btnNext.setEnabled(false);
        btnBack = (Button)   findViewById(R.id.btnBack);
        // kidList must be loaded before the adapter is built, since the adapter is given that list
        // and the empty check below reads its size.
        loadKidsList();
		initListener();
		listAdapter = new KidRecordListAdapter(this, kidList);
		listView.setAdapter(listAdapter);
		instance = this;    
		
		// With no kids the screen plays the default notification sound and shows a toast; Next
		// stays disabled because no row can be chosen.
		if(kidList.size() == 0){
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            r.play();
			Toast.makeText(this, "Please create a kid profile in the home page before proceed.", Toast.LENGTH_LONG)
			.show();
		}
	}	
	
	private void loadKidsList() {
		kidList = DatabaseUtil.loadKidsList();
	}
	
	private void initListener() {
		
		btnNext.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            @Override
            public void onClick(View view) {			
        		vibrator.vibrate(50L);
        		// The static sel_action_type is set to 1 before the screen starts, so it holds 1
        		// when EditAutoRecordScreen opens.
        		EditAutoRecordScreen.sel_action_type = 1;
            	Intent intent = new Intent(KidRecordScreen.this,EditAutoRecordScreen.class);
            	startActivity(intent);
            }
        });
		
		btnBack.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            @Override
            public void onClick(View view) {			
        		vibrator.vibrate(50L);
				Intent intent=new Intent(KidRecordScreen.this, MonitorScreen.class);
				intent.setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP | 
	    				Intent.FLAG_ACTIVITY_SINGLE_TOP
						);
				goNextHistory("MonitorScreen", intent);
            }
        });
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					View view, 
					int position,
					long id) {					
				// Only one kid holds state 1 at a time: tapping row 2 then row 0 sets row 2 back
				// to 0 and row 0 to 1, then redraws the list.
				if(selKid!=null)
					selKid.setState(0);
				selKid = kidList.get(position);
		    	if(selKid!=null) {	    		
		    		selKid.setState(1);
		    		listAdapter.notifyDataSetChanged();
		    		btnNext.setEnabled(true);		    			    	
		    	}
			}			
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back navigation is passed to the hosting NavigationGroupActivity, and the cast requires
		// that host.
		NavigationGroupActivity parent =
			(NavigationGroupActivity)getParent();

		parent.back();
		return;
	}
	
	
}
