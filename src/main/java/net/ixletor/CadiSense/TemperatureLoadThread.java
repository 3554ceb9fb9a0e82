/*
 * Fetches one sensor's temperature readings from a web API, starting at sensorDate, and stores
 * them under recordId. run submits the request up to three times while isLoop is set, each time
 * replacing the HTTP client and reusing one request whose requester is this thread. callback
 * parses a JSON array, inserts each reading and advances the record's last sync date, clears
 * isLoop once the whole array parsed, and then posts a reload message to every open screen that
 * shows temperatures.
 */
package net.ixletor.CadiSense;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.HttpClient.CSHttpClient;
import net.ixletor.HttpClient.CSHttpRequest;
import net.ixletor.HttpClient.CSHttpRequester;
import net.ixletor.HttpClient.CSHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureLoadThread extends Thread implements CSHttpRequester {
	private CSHttpClient httpClient; 
	private CSHttpRequest request;
	
	/**
	 * Record row that every inserted reading and sync date is attached to.
	 */
	private int recordId = 0;
	private String sensorId = "";
	/**
	 * Start time in milliseconds; its local date fields become the query parameters.
	 */
	private long sensorDate = 0;
	/**
	 * Cleared by callback after a full array parses; together with attempt it bounds the retry
	 * loop in run.
	 */
	private boolean isLoop = true;
	private int attempt = 0;	
	static String TAG = "AutoStart";
	
	public TemperatureLoadThread(int recordId, String sensorId, long sensorDate) {
		this.sensorId = sensorId;
		this.recordId = recordId;
		this.sensorDate = sensorDate;
		this.attempt = 0;
		isLoop = true;
	}
	
	@Override
	public void callback(CSHttpResponse res) {
		int status = res.getStatus();
		byte[] responseData;
		String jsonResult = null;
		Log.v(TAG, sensorId + ":" + String.valueOf(status));
		switch(status) {
		// Only status 3 with in-memory data is read; any other status leaves isLoop set, so run
		// may submit again.
		case 3 :
			if (res.isMemoryData()) {
				responseData = res.getResultData();
		    	
		    	if (responseData != null) {
		    		try {
						jsonResult = new String(responseData, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A body of the literal text null inserts nothing, sends no reloads and leaves
					// isLoop set.
					if (!jsonResult.equals("null")){
				    	try {
				    		JSONArray jsonArray = new JSONArray(jsonResult);
				    		for (int i = 0; i < jsonArray.length(); i++)
				    		{
				    			JSONObject json_data = jsonArray.getJSONObject(i);
				    			
				    			String sensorTagId = Utils.getJSONStringValue(json_data, "TagID", null);
				    			String dateTime = Utils.getJSONStringValue(json_data, "DateTime", null);
				    			// A reading without a Temperature value is stored as 0.0.
				    			double tmp_value = Utils.getJSONDoubleValue(json_data, "Temperature", 0.0);
				    			// The millisecond value sits after a 6-character prefix and before the '+' offset
				    			int indexSlash = dateTime.indexOf('+');
				    			// For example, if the characters from index 6 up to '+' read
				    			// 1350000000000, that number plus SYSTEM_TIME_SPAN is stored as
				    			// the reading time.
				    			long currentTimeInMillis =Long.parseLong(dateTime.substring(6, indexSlash)) + Constants.SYSTEM_TIME_SPAN;
				    			Log.v(TAG, sensorId + ":" + Utils.getDateAndTimeFromTimeStamp(currentTimeInMillis));
					    		// The sync date advances only when the insert succeeded; a failure
					    		// is logged and the next reading is still processed.
					    		try {
					    			DatabaseUtil.insertTemperature(currentTimeInMillis, tmp_value, sensorTagId, recordId);
					    			
					    			DatabaseUtil.updateLastSyncDate(currentTimeInMillis, recordId);
					    		} catch (Exception e) {
					    			Log.v(TAG, e.getMessage());
					    		}
				    			Log.v(TAG, "ok update");
				    		}
				    		
				    		// Reached only if every element parsed; a JSONException midway leaves
				    		// isLoop set even though earlier readings were already inserted.
				    		isLoop = false;
				    	} catch (JSONException e) {
							e.printStackTrace();
						}	
				    	// Reloads are sent even after a JSONException, because this block sits
				    	// outside the parsing try.
				    	try {
					    	Log.v(TAG, "ok reload");
					    	if (HomeScreen.instance != null) {
								// Each screen gets its own new Message, since one Message instance
								// cannot be queued to two handlers.
								Message msg = new Message();
								String textTochange = "reload";
								msg.obj = textTochange;
								HomeScreen.instance.handler.sendMessage(msg);
							}
							
							// RecordViewScreen is reloaded only while HomeScreen has a selected
							// kid.
							if (RecordViewScreen.instance != null && HomeScreen.instance != null && HomeScreen.instance.selKid != null) {
								Message msg = new Message();
								String textTochange = "reload";	
								msg.obj = textTochange;
								RecordViewScreen.instance.handler.sendMessage(msg);
							}	
							
							if (MonitorScreen.instance != null) {
								Message msg = new Message();
	    	    				String textTochange = "reload";
	    	    				msg.obj = textTochange;
	    	    				MonitorScreen.instance.handler.sendMessage(msg);    			
							}
							
							// MonitorDetailScreen is reloaded only while MonitorScreen has a
							// selected monitor.
							if (MonitorScreen.instance != null &&  MonitorDetailScreen.instance != null && MonitorScreen.instance.selMonitor != null) {
								Message msg = new Message();
	    	    				String textTochange = "reload";
	    	    				msg.obj = textTochange;
	    	    				MonitorDetailScreen.instance.handler.sendMessage(msg);
							}	    				    		
				    	} catch(Exception e) {
				    		
				    	}
					}
		    	}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// At most three accepted submissions are made, fewer if callback clears isLoop first.
		while(isLoop && attempt < 3) {
			// Always empty, so the nodeid parameter is sent with no value.
			String nodeId = "";
			Date date = new Date(this.sensorDate);
			Log.v(TAG, this.sensorId + ":" + Utils.getDateAndTimeFromTimeStamp(this.sensorDate));
	    	// A directory named from the sensor id and the current time is created on each attempt
	    	// if it does not exist.
	    	File fileForLog = new File("/sdcard/CadiSense/" + this.sensorId + ":" + Utils.getDateAndTimeFromTimeStamp(System.currentTimeMillis()));
	    	if(!fileForLog.exists()) { 
	    		fileForLog.mkdir();
	    	}
	    	String baseUrl = String.format("%s%s/%s", "https://www.service.example/CadiSenseApi/api", "/totbox/gettemplist", this.sensorId);
	    	// Date.getYear counts from 1900 and getMonth from 0, hence the offsets: month index 0
	    	// is sent as month=1.
	    	String param = String.format("?apikey=%s&nodeid=%s&year=%d&month=%d&day=%d&hour=%d&min=%d&sec=%d"
	    			, "YOUR_TEMPERATURE_API_KEY", nodeId
	    			, date.getYear() + 1900
	    			, date.getMonth() + 1
	    			, date.getDate()
	    			, date.getHours()
	    			, date.getMinutes()
	    			, date.getSeconds());

	    	
	    	if (httpClient != null) {
	    		httpClient.destroy();
	    		httpClient = null;
	    	}
	    	 
	    	// Built on the first attempt only; retries reuse the same URL, which is unchanged
	    	// since sensorDate is fixed.
	    	if (request == null) {
	    		request = new CSHttpRequest(String.format("%s%s", baseUrl, param), this);
	    	}
	    	
	    	httpClient = new CSHttpClient();
	    	request.setType(0);
	    	request.setRequestType(Constants.REQUEST_GET_TEMPERATURE_LIST);
	    	
	    	// A rejected submission ends the loop at once, without counting as an attempt.
	    	if (!httpClient.receiveRequest(request)) {
	    		break;
	    	}
	    	attempt++;
	 	}
	}
}
