/*
 * Shows the monitor picked in MonitorScreen.instance.selMonitor: the kid's name, photo and
 * gender-coloured section bars, the sensor, the stored latest reading and the highest reading of
 * the past 8 hours from DatabaseUtil. initInfo fills these from local data and then calls
 * setLatestTemperature, whose GET through CSHttpClient answers in callback; callback parses the
 * JSON and posts the current-reading text to the UI thread. loadingInfo wraps initInfo with a
 * spinner and runs from onCreate, from a double tap on the body, and from refresh when the handler
 * gets "reload". The static instance exposes the live screen to other code and is cleared in
 * onDestroy.
 */
package net.ixletor.CadiSense;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Monitor;
import net.ixletor.Entity.Temperature;
import net.ixletor.HttpClient.CSHttpClient;
import net.ixletor.HttpClient.CSHttpRequest;
import net.ixletor.HttpClient.CSHttpRequester;
import net.ixletor.HttpClient.CSHttpResponse;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CSHttpRequester so the HTTP client can hand responses to callback, and
 * OnTouchListener so body touches reach the gesture detector.
 */
public class MonitorDetailScreen extends NavigationActivity implements CSHttpRequester, View.OnTouchListener {
	private LinearLayout itemBar;
	private LinearLayout labelBar;
	private LinearLayout itemBody;
	private ImageView imgKid;	
	private TextView txtSensor;
	private TextView txtTemper;
	private TextView txtNow;
	private TextView txtHigh;
	private TextView lblHigh;
	private TextView lblTitle;
	private Button btnBack;
	private Button btnAnal = null;
	private CSHttpRequest request;
    private CSHttpClient httpClient;
	/**
	 * Set at the end of onCreate and set to null in onDestroy, so it is null while no detail
	 * screen exists.
	 */
	public static MonitorDetailScreen instance;
	private Dialog mSpinner = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor_detail);
		// The detector must exist before the touch listener set below gets its first event.
		detector = new GestureDetector(this, new TapDetector());
		// The spinner is built on the parent activity's context, the same parent that
		// onBackPressed casts to NavigationGroupActivity.
		mSpinner = new Dialog(getParent(), R.style.NewDialog);
		mSpinner.addContentView(new ProgressBar(getParent()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
		
		itemBar = (LinearLayout) this.findViewById(R.id.itemBar);
		labelBar = (LinearLayout) this.findViewById(R.id.labelBar);
		itemBody = (LinearLayout) this.findViewById(R.id.itemBody);
		lblTitle = (TextView)this.findViewById(R.id.lblTitle);
		imgKid = (ImageView) this.findViewById(R.id.imgKid);
		imgKid.setScaleType(ImageView.ScaleType.FIT_XY);
		txtSensor = (TextView) this.findViewById(R.id.txtSensor);
		txtTemper = (TextView) this.findViewById(R.id.txtTemper);
		txtNow = (TextView) this.findViewById(R.id.txtNow);
		txtHigh = (TextView)this.findViewById(R.id.txtHigh);
		lblHigh = (TextView)this.findViewById(R.id.lblHigh);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAnal = (Button)findViewById(R.id.btnAnal);

		// Every touch on the body goes to onTouch, which forwards it to the detector, so a double
		// tap there reloads the screen.
		itemBody.setOnTouchListener(this);

		initListener();
		
		// loadingInfo reads MonitorScreen.instance.selMonitor, so MonitorScreen must have set it
		// before this screen starts.
		loadingInfo();
		
		instance = this;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// onContextItemSelected matches these exact titles, so renaming one here means renaming it
		// there too.
		menu.setHeaderTitle("Select Menu");
		menu.add("View Chart");
		menu.add("View Tabulated Data");
		menu.add("Cancel");	
	}	
	
	/**
	 * Both spinner methods post to the UI thread and check isShowing first, so calling either one
	 * twice in a row has no extra effect.
	 */
	public void showLoadingDlg() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mSpinner.isShowing() == false)
					mSpinner.show();
			}
		});
	}
	
	public void hideLoadingDlg() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mSpinner.isShowing() == true)
					mSpinner.cancel();
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// "Cancel" or any other title matches neither branch, which just closes the menu and still
		// reports the item as handled.
		String text = item.getTitle().toString();
		if (text.equals("View Chart")) {
			// The chart and table screens get the record through a static field, set before the
			// activity starts.
			ChartScreen.record = MonitorScreen.instance.selMonitor.getRecord();
			Intent intent = new Intent(this, ChartScreen.class);
			startActivity(intent);
		}
		else if (text.equals("View Tabulated Data")) {
			TabulateScreen.record = MonitorScreen.instance.selMonitor.getRecord();
			Intent intent = new Intent(this, TabulateScreen.class);
			startActivity(intent);
		}
		return true;
	}	
	
	/**
	 * Needs MonitorScreen.instance and its selMonitor to be non-null; every value shown here comes
	 * from that selected monitor.
	 */
	public void initInfo() {
		Monitor item = MonitorScreen.instance.selMonitor;
		lblTitle.setText(String.format("%s's Temperature", item.getKid().getName()));
		// An empty photo path keeps the layout's default image; any other path swaps the
		// background for an 87 by 87 bitmap.
		if (!item.getKid().getPhoto().equals("")) {
			imgKid.setBackgroundDrawable(null);
			imgKid.setImageBitmap(Utils.getBitmapByPath(item.getKid().getPhoto(), 87, 87));
		}
		// Gender 0 uses the _m section drawable for both bars, and any other value uses _w.
		if (item.getKid().getGender() == 0) {
			itemBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_section_m));
			labelBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_section_m));
		} else {
			itemBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_section_w));
			labelBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_section_w));
		}
		txtSensor.setText(item.getRecord().getSensor());
		// An id of 0 means no stored reading, so "-.-" and "No reading available" appear;
		// otherwise only the time is set here, and txtTemper is filled later by callback.
		if (item.getTemperature().getId() != 0) {
			long nowtimeStamp = System.currentTimeMillis();
			long rectimeStamp = item.getTemperature().getRecvDate();
			Date nowDate = new Date(nowtimeStamp);
			Date recvDate = new Date(rectimeStamp);
			String recvDateStr = Utils.getDateAndTimeFromTimeStamp(item.getTemperature().getRecvDate());
			// Same-day test on year, month and day of month in the default time zone: a reading
			// from 08:15 today gets "Today " before its formatted date.
			if (nowDate.getYear() == recvDate.getYear() &&
				nowDate.getMonth() == recvDate.getMonth() &&
				nowDate.getDate() == recvDate.getDate()) {
				txtNow.setText(String.format("Today %s", recvDateStr));
			} else {
				txtNow.setText(recvDateStr);
			}
			// A reading whose year works out to 1901 replaces the date text just set with "No
			// reading available".
			if((recvDate.getYear() + 1900)==1901){
				txtNow.setText("No reading available");
			}

		} else {
			txtTemper.setTextColor(Color.BLACK);
			txtTemper.setText("-.-");
			txtNow.setText("No reading available");
		}
		// Looked up by sensor and record id; a result whose id is 0 means no reading in the
		// window, which takes the else branch below.
		Temperature maxTemperature = DatabaseUtil.getHighestTemperature8Hours(MonitorScreen.instance.selMonitor.getRecord().getSensor(),MonitorScreen.instance.selMonitor.getRecord().getId());
		if(maxTemperature.getId() != 0){
			long nowtimeStamp = System.currentTimeMillis();
			long rectimeStamp = maxTemperature.getRecvDate();
			Date nowDate = new Date(nowtimeStamp);
			Date recvDate = new Date(rectimeStamp);
			String recvDateStr = Utils.getDateAndTimeFromTimeStamp(rectimeStamp);
			String tempDate = "";
			if (nowDate.getYear() == recvDate.getYear() &&
				nowDate.getMonth() == recvDate.getMonth() &&
				nowDate.getDate() == recvDate.getDate()) {
				tempDate = "Today ";
			}
			lblHigh.setText("Highest Reading (Past 8hrs)");
			// Made visible again because an earlier call may have set it to GONE.
			txtHigh.setVisibility(View.VISIBLE);
			txtHigh.setText(String.format("%s%s", tempDate, recvDateStr));	
			double  tempMaxTemp = maxTemperature.getValue();		
			// Positive values get black below the threshold and red at or above it, then show
			// converted to one decimal with ˚C when the unit setting is 0 and ˚F otherwise, or
			// "Hi" at or above TEMPER_MAX_VALUE; exactly 0 shows "-.-" and a negative value shows
			// "Lo" in cyan.
			if (tempMaxTemp > 0) {
				if (tempMaxTemp < Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD) {
					txtHigh.setTextColor(Color.BLACK);
				} else {
					txtHigh.setTextColor(Color.RED);
				}
				if(tempMaxTemp < Constants.TEMPER_MAX_VALUE){
					txtHigh.setText(String.format("%s%s %.1f%s", tempDate, recvDateStr, Utils.convertTemperature(tempMaxTemp, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT),(Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT==0) ?"\u02daC":"\u02daF"));
				}
				else
					txtHigh.setText("Hi");
				
			} else if (tempMaxTemp == 0) {
				txtHigh.setTextColor(Color.BLACK);
				txtHigh.setText("-.-");
			} else {
				txtHigh.setTextColor(Color.CYAN);
				txtHigh.setText("Lo");
			}
		}
		else{
			lblHigh.setText("No Highest Reading for past 8 hrs");
			txtHigh.setVisibility(View.GONE);
		}
		// The network fetch runs last, so its answer overwrites the locally derived
		// current-reading text.
		setLatestTemperature(MonitorScreen.instance.selMonitor.getRecord().getSensor());
	}
	
	/**
	 * initInfo runs straight away on the calling thread; the spinner's show and the worker's hide
	 * are both posted to the UI thread.
	 */
	public void loadingInfo() {
		initInfo();		
		new Thread(new Runnable() {
            public void run() {	        	
                runOnUiThread(new Runnable() {
                    public void run() {
                    	hideLoadingDlg();
                    }
                });
            }
        }).start();
        showLoadingDlg();		
	}		
	
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			// The vibrator is fetched once, when the listener object is built.
			Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			public void onClick(View view) {
				vibrator.vibrate(50);
				Intent intent = new Intent(MonitorDetailScreen.this, MonitorScreen.class);
				// Goes back by pushing MonitorScreen through the navigation history with clear-top
				// and single-top flags, not by finishing this activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				goNextHistory("MonitorScreen", intent);
			}
		});
		btnAnal.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			public void onClick(View view) {
				vibrator.vibrate(50);
				// The activity becomes the menu's creator at click time, so showContextMenu ends
				// in onCreateContextMenu above.
				view.setOnCreateContextMenuListener(MonitorDetailScreen.this);
				view.showContextMenu();
			}
		});
	}
	
	/**
	 * Back is handled by the hosting NavigationGroupActivity's history.
	 */
	public void onBackPressed() {
		NavigationGroupActivity parent = (NavigationGroupActivity)getParent();
		parent.back();
	}
	
	/**
	 * Only status 3 with in-memory, non-null data is handled, and a body that reads "null" is
	 * skipped; every view change is posted to the UI thread, since this may run on the client's
	 * thread.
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
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (!resultStr.equals("null")) {
						try {
							JSONObject jRoot = new JSONObject(resultStr);
							String dateTime = Utils.getJSONStringValue(jRoot, "DateTime", null);
							final double temperature = Utils.getJSONDoubleValue(jRoot, "Temperature", 0);
							// Milliseconds sit between the 6-character prefix and the '+' offset
							int offset = dateTime.indexOf('+');
							long timeStamp = Long.parseLong(dateTime.substring(6, offset));
							// SYSTEM_TIME_SPAN is added to the parsed milliseconds before any date
							// or age check.
							timeStamp += Constants.SYSTEM_TIME_SPAN;
							long gap = timeStamp - System.currentTimeMillis();
							System.out.println(gap);
							Date nowDate = new Date(System.currentTimeMillis());
							Date recvDate = new Date(timeStamp);
							String tempDate = Utils.getDateAndTimeFromTimeStamp(timeStamp);
							if (nowDate.getYear() == recvDate.getYear() &&
								nowDate.getMonth() == recvDate.getMonth() &&
								nowDate.getDate() == recvDate.getDate()) {
								tempDate = String.format("Today %s", tempDate);
							}
							// These copies are final so the anonymous Runnable below can capture
							// them.
							final String fTempDate = tempDate;
							final long fTimeStamp = timeStamp;
							final Date fRecvDate = recvDate;
							runOnUiThread(new Runnable() {
								public void run() {
									if((fRecvDate.getYear() + 1900) == 1901){
										txtNow.setText("No reading available");									}
									else{
										txtNow.setText(fTempDate);
									}
										
					                // A reading more than 1,800,000 ms (30 minutes) from now in
					                // either direction shows "-.-" whatever its value; one taken
					                // 31 minutes ago, for example, takes this branch.
					                if (Math.abs(System.currentTimeMillis() - fTimeStamp) > 1800000) {
										txtTemper.setTextColor(Color.BLACK);
										txtTemper.setText("-.-");
									} else {
										// The same value rules as the highest reading: black below
										// the threshold, red at or above it, "Hi" at or above the
										// maximum, "-.-" for 0, cyan "Lo" for negative values.
										if (temperature > 0) {
											if (temperature < Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD) {
												txtTemper.setTextColor(Color.BLACK);
											} else {
												txtTemper.setTextColor(Color.RED);
											}
											if(temperature < Constants.TEMPER_MAX_VALUE)
												txtTemper.setText(String.format("%.1f%s", Utils.convertTemperature(temperature, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT),(Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT==0) ?"\u02daC":"\u02daF"));								
											else
												txtTemper.setText("Hi");
										} else if (temperature == 0) {
											txtTemper.setTextColor(Color.BLACK);
											txtTemper.setText("-.-");
										} else {
											txtTemper.setTextColor(Color.CYAN);
											txtTemper.setText("Lo");
										}
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * The sensor id goes into the URL path and nodeid is sent empty; any previous client is
	 * destroyed before a new one takes the request.
	 */
	private void setLatestTemperature(String sensorId) {
		String nodeId = "";
		String url = String.format("%s%s/%s", "https://api.vendor.example/SensorApi/api", "/totbox/getlatesttemp", sensorId);
		String param = String.format("?apikey=%s&nodeid=%s", "YOUR_API_KEY", nodeId);
		if (httpClient != null) {
			httpClient.destroy();
			httpClient = null;
		}
		
		// The request is built only on the first call, so later calls resend the URL made then,
		// and its callback target stays this activity.
		if (request == null) {
			request = new CSHttpRequest(String.format("%s%s", url, param), this);
		}
		
		httpClient = new CSHttpClient();
		request.setType(0);
		request.setRequestType(Constants.REQUEST_GET_LATEST_TEMPERATURE);		
		if (!httpClient.receiveRequest(request)) {
		}
	}

	/**
	 * Posts loadingInfo to the UI thread; the lock covers only the posting, not the reload itself.
	 */
	public synchronized void refresh() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadingInfo();
			}
		});
	}
	
	//////////////////////////////////////////////////////
	//   Gesture Events
	
	GestureDetector detector = null; 
	/**
	 * Returning true consumes the whole touch stream, so the detector sees every event of a
	 * gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}
	
	/**
	 * A double tap reloads the screen; a long press does nothing.
	 */
	class TapDetector extends GestureDetector.SimpleOnGestureListener {
		
		public void onLongPress(MotionEvent e) {}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			loadingInfo();
			return true;
		}
		
	}
	
	/**
	 * Other code sends a message whose obj must be a String; "reload" triggers refresh, and any
	 * other text is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String contents = (String) msg.obj;
			
			if (contents.equals("reload")) {
				refresh();
			}
		}
	};

	/**
	 * Destroying the client when the screen goes away keeps it from running the request further.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (httpClient != null) {
			httpClient.destroy();
		}
		instance = null;
	}

}
