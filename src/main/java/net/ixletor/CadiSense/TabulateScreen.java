/*
 * Lists the temperature readings of the Record that the caller stores in the static record field
 * before starting this screen. onCreate binds an adapter to itemList, then loadingTabulate reads
 * the readings on a background thread and refills the list on the UI thread. The View button
 * passes the same record to ChartScreen through its static field and replaces this screen with the
 * chart.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Record;
import net.ixletor.Entity.Temperature;
import net.ixletor.ListAdapter.TabulateListAdapter;

public class TabulateScreen extends Activity {
	/**
	 * Set by the caller before starting this activity; being static, it lasts only as long as the
	 * process.
	 */
	public static Record record = null;
	
	private Button btnBack;
	private Button btnView;
	private TextView lblTitle;
	private ListView listView;
	
	public TabulateListAdapter listAdapter;
	/**
	 * The adapter holds this exact list, so it is refilled in place rather than reassigned.
	 */
	public ArrayList<Temperature> itemList = new ArrayList<Temperature>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new process (the old one reclaimed in the background) has no record to tabulate.
		if (record == null) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabulated_view);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnView = (Button)findViewById(R.id.btnView);
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		lblTitle.setText(record.getKid().getName() + "'s Temperature");
		
		listView = (ListView) findViewById(R.id.listView);
		listAdapter = new TabulateListAdapter(this, 0, itemList);
		listView.setAdapter(listAdapter);
		
		initListener();
		// Listeners are attached before loading starts, so both buttons work while readings are
		// still being read.
		loadingTabulate();
	}
	
	public void loadingTabulate() {
		Thread oThread = new Thread(new Runnable() {
            public void run() {
            	// The readings are read here; the adapter's list is refilled on the UI thread,
            	// where the list view reads it.
            	final ArrayList<Temperature> temperatures = DatabaseUtil.loadTemperatureList(record, true);
            	runOnUiThread(new Runnable() {
                    public void run() {
                    	loadTabulate(temperatures);
                    	listAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        
        oThread.start();
	}
	
	private void loadTabulate(ArrayList<Temperature> temperatures) {
		// Clearing before adding means a repeat load replaces the rows instead of appending
		// duplicates.
		itemList.clear();
		itemList.addAll(temperatures);
	}
	
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
        	Vibrator vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
        	
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50L);
				finish();
			}
        });
		
		btnView.setOnClickListener(new View.OnClickListener() {
        	Vibrator vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
        	
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50L);
				// Set before this screen finishes so ChartScreen finds the record when it starts.
				ChartScreen.record = record;
				// Finishing first keeps this screen off the back stack, so Back from the chart
				// skips it.
				finish();

				Intent oIntent = new Intent(TabulateScreen.this, ChartScreen.class);
				startActivity(oIntent);
			}
        });
	}
}
