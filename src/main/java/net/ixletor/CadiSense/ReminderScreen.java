/*
 * Lists every kid from the database and opens the reminder list for the tapped kid. onCreate loads
 * kidList on the UI thread, wires the listeners and then binds the adapter. The tapped kid is kept
 * in the static selKid, which ReminderViewScreen reads for its title and query. The help icon sets
 * WebView's static url and then starts that screen.
 */
package net.ixletor.CadiSense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.ListAdapter.KidListAdapter;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

public class ReminderScreen extends NavigationActivity {
	
	/**
	 * Stays null until a row is tapped; ReminderViewScreen reads it when it builds its title and
	 * loads reminders.
	 */
	public static Kid 			selKid=null;
	
	private ListView 			listView;
	private ImageView    		imgHelp;
	private ArrayList<Kid>		kidList;
	private KidListAdapter 	 	listAdapter;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reminder);  
                
        //Initialize Controls.
        listView	= (ListView)findViewById(R.id.listView);
        imgHelp		= (ImageView)findViewById(R.id.imgHelp);
        
        //Loading kids to kidList from DB   
        loadKidsList(); 
        
        //Set Event Listener.
        initListener();       
        
        // The listeners are set before the adapter exists; this works because the item listener
        // reads kidList, which is already loaded.
        listAdapter = new KidListAdapter(this, kidList);
		listView.setAdapter(listAdapter);
    }
	
	private void loadKidsList() { 	
		kidList = DatabaseUtil.loadKidsList();
	}	
	
	private void initListener() {    
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				selKid = kidList.get(index);
				// Guards against a null entry in kidList, in which case nothing happens.
				if ( selKid != null )
				{
					Intent intent = new Intent(ReminderScreen.this, ReminderViewScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					goNextHistory("ReminderViewScreen", intent);
				}					
			}        
    	});
    	
    	imgHelp.setOnClickListener(new ImageView.OnClickListener() {
    		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50); 
				
				// The page to show is handed over through WebView's static url field, not through
				// the intent.
				WebView.url = "http://www.help-site.example/Help.html";
				Intent intent = new Intent(ReminderScreen.this, net.ixletor.CadiSense.WebView.class);
				startActivity(intent);
			}    		
    	});
    }   
	
	public void onBackPressed() {
		// Back is delegated to the parent navigation group.
		NavigationGroupActivity activity = (NavigationGroupActivity)this.getParent();
		activity.back();
	}
}
