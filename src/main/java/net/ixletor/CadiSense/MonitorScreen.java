/*
 * Lists the active auto-record monitors from DatabaseUtil and fills in each one's latest
 * temperature from the server. loadingMonitor reads the list on a worker thread, swaps it into
 * itemList on the UI thread, then starts a TemperatureLoadFromServer thread. That thread walks a
 * snapshot of the list, points the shared field monitor at each item, calls setLatestTemperature,
 * and polls isNext until callback has written the reading into that monitor. Tapping a row stores
 * it in selMonitor, which MonitorDetailScreen reads through the static instance; a "reload"
 * message makes the whole load run again.
 */
package net.ixletor.CadiSense;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Monitor;
import net.ixletor.HttpClient.CSHttpClient;
import net.ixletor.HttpClient.CSHttpRequest;
import net.ixletor.HttpClient.CSHttpRequester;
import net.ixletor.HttpClient.CSHttpResponse;
import net.ixletor.ListAdapter.MonitorListAdapter;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorScreen extends NavigationActivity implements CSHttpRequester {
	private ListView listView;
	private MonitorListAdapter listAdapter;
	private ImageView imgHelp;
	private Button btnAdd;
	private CSHttpRequest request;
    private CSHttpClient httpClient;
    
	private ArrayList<Monitor> itemList = new ArrayList<Monitor>();
	
	/**
	 * The item whose reading is being fetched; only the loader sets it, and callback writes into
	 * it.
	 */
	private Monitor monitor = null;
	/**
	 * Volatile so the loader's polling loop sees the value callback writes from another thread.
	 */
	private volatile boolean isNext = false;
	private final Object loadLock = new Object();
	/**
	 * Read by MonitorDetailScreen through instance, so it must be set before that screen opens.
	 */
	public Monitor selMonitor;
	
	public static MonitorScreen instance;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor);
		
		listView = (ListView)findViewById(R.id.listView);
		btnAdd = (Button)findViewById(R.id.btnAdd);
		imgHelp = (ImageView)findViewById(R.id.imgHelp);
		
		initListener();
		
		listAdapter = new MonitorListAdapter(this, 0, itemList);
		listView.setAdapter(listAdapter);
		
		loadingMonitor();
		
		instance = this;
	}
	
	public void loadingMonitor() {		
		new Thread(new Runnable() {
            public void run() {	    
            	// The database is read off the UI thread; itemList backs the adapter, so it is
            	// changed only on the UI thread.
            	final ArrayList<Monitor> list = DatabaseUtil.getActiveAutoRecordList();
                runOnUiThread(new Runnable() {
                    public void run() {
                    	loadMonitor(list);
                		listAdapter.notifyDataSetChanged();
                    	// Started after itemList is refreshed, because the loader copies itemList
                    	// when it is built.
                    	new TemperatureLoadFromServer().start();
                    }
                });
            }
        }).start();
	}
	
	private void loadMonitor(ArrayList<Monitor> list) {
		itemList.clear();
		itemList.addAll(list);
	}
	
	private void initListener() {
		btnAdd.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			public void onClick(View view) {
				vibrator.vibrate(50);				
				Intent intent = new Intent(MonitorScreen.this, KidRecordScreen.class);	
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				goNextHistory("KidRecordScreen", intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before navigating, since the detail screen reads it as soon as it is
				// created.
				selMonitor = itemList.get(position);
				if (selMonitor != null) {
					Intent intent = new Intent(MonitorScreen.this, MonitorDetailScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					goNextHistory("MonitorDetailScreen", intent);
				}
			}
		});
		imgHelp.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			public void onClick(View view) {
				vibrator.vibrate(50);
				// The help screen takes its page through the static WebView.url, so it is set
				// before the activity starts.
				WebView.url = "http://www.vendor.example/Monitoring.html";
		    	Intent intent = new Intent(MonitorScreen.this, WebView.class);
		    	startActivity(intent);
			}
		});
	}
	
	public void onBackPressed() {
		NavigationGroupActivity parent = (NavigationGroupActivity)getParent();
		parent.back();
	}
	
	/**
	 * Unlike loadingMonitor, this reads the database on the UI thread itself, then starts a new
	 * loader over the refreshed list.
	 */
	public synchronized void reload() {
		runOnUiThread(new Runnable() {
			public void run() {
				itemList.clear();
				itemList.addAll(DatabaseUtil.getActiveAutoRecordList());
				listAdapter.notifyDataSetChanged();
				
            	new TemperatureLoadFromServer().start();
			}
		});
	}
	
	/**
	 * Stores the reading's id, raw timestamp and value into the current monitor, with no
	 * SYSTEM_TIME_SPAN added, unlike the detail screen.
	 */
	public void callback(CSHttpResponse res) {
		int status;
				
		status = res.getStatus();
		String resultStr = null;
		switch (status) {
		case 3:
			if (res.isMemoryData() == true) {
				byte[] responseData = res.getResultData();
				
				if (responseData != null) {
					try {
						resultStr = new String(responseData, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					if (!resultStr.equals("null")) {
						try {
							JSONObject jRoot = new JSONObject(resultStr);
							int id = Utils.getJSONIntValue(jRoot, "$id", 0);
							String dateTime = Utils.getJSONStringValue(jRoot, "DateTime", null);
							double temperature = Utils.getJSONDoubleValue(jRoot, "Temperature", 0);
							
							// Milliseconds sit between the 6-character prefix and the '+' offset
							int offset = dateTime.indexOf('+');
							long timeStamp = Long.parseLong(dateTime.substring(6, offset));
							
							monitor.getTemperature().setId(id);
							monitor.getTemperature().setRecvDate(timeStamp);
							monitor.getTemperature().setValue((float)temperature);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}
		
		// Set in every case, including other statuses and parse errors, so the loader always moves
		// on to the next item once a callback arrives.
		isNext = true;
	}
	
	public void setLatestTemperature(String sensorId) {
		String nodeId = "";
		// The URL uses the current monitor's sensor, so monitor must be set before this call.
		String url = String.format("%s%s/%s", "https://api.vendor.example/SensorApi/api", "/totbox/getlatesttemp", monitor.getRecord().getSensor());
		String param = String.format("?apikey=%s&nodeid=%s", "YOUR_API_KEY", nodeId);
		if (httpClient != null) {
			httpClient.destroy();
			httpClient = null;
		}
		
		// A fresh request per call gives each sensor its own URL.
		request = new CSHttpRequest(String.format("%s%s", url, param), this);

		httpClient = new CSHttpClient();
		request.setType(0);
		request.setRequestType(Constants.REQUEST_GET_LATEST_TEMPERATURE);		
		if (!httpClient.receiveRequest(request)) {
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String contents = (String) msg.obj;
			
			if (contents.equals("reload")) {
				reload();
			}
		}
	};

	/**
	 * Fetches the readings one sensor at a time in the background and refreshes the list once all
	 * are done.
	 */
	public class TemperatureLoadFromServer extends Thread {
		// The items as they were when the loader was made (on the UI thread), which a reload may replace meanwhile
		private ArrayList<Monitor> list = new ArrayList<Monitor>(itemList);
		
		public void run() {
			// One loader at a time: they share monitor, isNext and the HTTP client
			synchronized (loadLock) {
				for (int i = 0; i < list.size(); i ++) {
					monitor = list.get(i);
					isNext = false;
					setLatestTemperature(monitor.getRecord().getSensor());
					// Waits in 100 ms steps until callback flips isNext for this item.
					while (isNext == false) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The adapter is notified once, after all items, so the new readings show together.
			runOnUiThread(new Runnable() {
				public void run() {
					listAdapter.notifyDataSetChanged();
				}
			});
			this.interrupt();
		}
	}
	
	/**
	 * Clears instance, so code that reaches this screen through it sees null once it is gone.
	 */
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

}
