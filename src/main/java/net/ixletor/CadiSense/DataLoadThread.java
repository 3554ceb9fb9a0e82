/*
 * Runs a background polling loop that keeps local sensor data in step with the server. Each pass
 * reloads missing credentials from preferences and schedules server notifications as reminders.
 * For each active sensor record whose date window contains the current time, it downloads readings
 * since the last sync, stores the new ones and raises temperature alerts. It then asks any open
 * screens to reload and sleeps for SYSTEM_SENSOR_REFRESH_DUR minutes, repeating while isLoading
 * stays true. The per-sensor fields recordId, sensorId and kidName are set in run before
 * setTemperatureList is called, and the alert helpers read them, so that order must hold.
 */
package net.ixletor.CadiSense;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Record;
import net.ixletor.Entity.Reminder;
import net.ixletor.Entity.TemperatureNotification;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoadThread extends Thread{	
	static String TAG = "CadiSense.DataLoadThread";
	/**
	 * Static, so each new thread overwrites it; the static initAlarm and all helpers read this
	 * context.
	 */
	public static Context ctx = null;
	/**
	 * Volatile so a write from another thread is seen at the next loop test; the loop only checks
	 * it after finishing a pass and its sleep.
	 */
	public static volatile boolean isLoading = false;
	/**
	 * Set by the constructor and reset to null once run leaves its loop.
	 */
	public static DataLoadThread instance = null;	
	public boolean initAlarm = false;
	/**
	 * Replaced from the database at the start of every pass.
	 */
	private ArrayList<Record> activeSensorList = null; 
	/**
	 * In-memory copy of the alert queue; isNotificationExist replaces it from the database on
	 * every lookup.
	 */
	private ArrayList<TemperatureNotification> notificationList = new ArrayList<TemperatureNotification>();
	/**
	 * These three hold the sensor record currently being processed and feed the alert text and
	 * notification id.
	 */
	private int recordId = 0;
	private String sensorId = "";
	private String kidName = "";
	
	/**
	 * isLoading is set here, before start, so the loop in run is entered on its first test.
	 */
	public DataLoadThread(Context context, boolean initialAlarm){
		instance = this;
		isLoading = true;
		initAlarm = initialAlarm;
		ctx = context;
	}
		
	@Override
	public void run() {		
		long tsTime;
		long lastSync;
		long startTS;
		long endTS;
		long curTS;
				
        // The database must be ready before initAlarm and any DatabaseUtil call below.
        initDBHandler();        
        
        if (initAlarm) {
			initAlarm();
        }
        
		while(isLoading)
		{

			try {
				
				Log.v(TAG,"Thread looping");
				//Load user preference when any credential is missing
				if (Constants.CUSTOMER_ID.equals("") || Constants.USER_PASSWORD.equals("") || Constants.USER_ID.equals("")) {
					Log.v(TAG,"Reading Preference");
					SharedPreferences oUsrPref = ctx.getSharedPreferences("CadiSensePref", Context.MODE_PRIVATE);
					
					Constants.USER_ID = oUsrPref.getString("USER_ID", "");
					Constants.CUSTOMER_ID = oUsrPref.getString("CUSTOMER_ID", "");
					Constants.USER_PASSWORD = oUsrPref.getString("USER_PASSWORD", "");
				    										
					// Settings are reloaded only on this path, after credentials were re-read.
					DatabaseUtil.setUserSetting();
					DatabaseUtil.setSystemSetting();
					
					Log.v(TAG,"Reading Preference - CUSTOMER_ID: " + Constants.CUSTOMER_ID);
				}
				else{
					Log.v(TAG,"Not Reading Preference");
				}
				
				// Call Check Notification						
				if (!Constants.CUSTOMER_ID.equals("")){
					// CUSTOMER_ID forms part of the notification URL, so the call is skipped while
					// it is empty.
					try{ 						
						Log.v(TAG,"setNotification");
						setNotification();					
					}
					catch(ClientProtocolException cpe){
						cpe.printStackTrace();
					}
					catch (IOException ioe){
						ioe.printStackTrace();			
					}
				}

				// Import Temperature Records
				//Check Sensors to collect temperature
				activeSensorList = DatabaseUtil.getActiveSensorList();	
				Log.v(TAG,"activeSensorList: " + String.valueOf(activeSensorList.size()));
					
				for (int i = 0; i < activeSensorList.size(); i++){						
					Record curRecord = activeSensorList.get(i);		
					
					curTS = System.currentTimeMillis(); //in Milliseconds
					lastSync = curRecord.getLastDate();				
					startTS = Utils.getTimeStampFromDateStr(curRecord.getStartDate());
					endTS = Utils.getTimeStampFromDateStr(curRecord.getEndDate());
					// The window is start-inclusive and end-exclusive: with start 1000 and end
					// 5000, a current time of 5000 skips the sensor.
					if (curTS < startTS || curTS >= endTS){
						//ignore this sensor
						continue;
					}
						
					// With start 1000 and lastSync 3000 the request begins at 3001, one
					// millisecond after the last stored reading; if lastSync is not after start,
					// the window start is used.
					tsTime = startTS;
					if (lastSync > startTS) {
						tsTime = lastSync;
						tsTime = tsTime + 1; //start just after the last synced record
					}
					
					recordId = curRecord.getId();			
					sensorId = curRecord.getSensor();
					// The kid name is only used in the alert text built by showNotification.
					kidName = DatabaseUtil.getKidInfoByKidId(curRecord.getKidId()).getName();
					try{ 						
						Log.v(TAG,"setTemperatureList: " + sensorId);
						setTemperatureList(sensorId,tsTime);					
					}
					catch(ClientProtocolException cpe){
						cpe.printStackTrace();
					}
					catch (IOException ioe){
						ioe.printStackTrace();			
					}																	
				}
				
				// Refresh Control
				try {
					Log.v(TAG,"Refresh Screens");	

					// Reloads are posted to each screen's handler rather than done here, and every
					// screen is guarded by a null check of its instance.
					if (HomeScreen.instance != null){
						Message msg = new Message();
						msg.obj = "reload";
						HomeScreen.instance.handler.sendMessage(msg);	
					}
					
					// The record view is reloaded only while a kid is selected on the home screen.
					if (RecordViewScreen.instance != null && HomeScreen.instance != null && HomeScreen.instance.selKid != null){
						Message msg = new Message();
						msg.obj = "reload";
						RecordViewScreen.instance.handler.sendMessage(msg);
					}
					 
					if (MonitorScreen.instance != null){
						Message msg = new Message();
						msg.obj = "reload";
						MonitorScreen.instance.handler.sendMessage(msg);
					}
					
					// The detail screen is reloaded only while a monitor is selected on the
					// monitor screen.
					if (MonitorScreen.instance != null && MonitorDetailScreen.instance != null){
						if (MonitorScreen.instance.selMonitor != null){
							Message msg = new Message();
							msg.obj = "reload";
							MonitorDetailScreen.instance.handler.sendMessage(msg);
						}
					}	
					
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
									
			}
			catch (Exception ex){
				// Any failure in a pass is logged and the loop still sleeps and tries again on the
				// next pass.
				Log.e(TAG,"Exception in run: " + ex.getMessage());
				ex.printStackTrace();
			}
			
			// Start waiting for the next Refresh
			SystemClock.sleep(Constants.SYSTEM_SENSOR_REFRESH_DUR*1000*60);
		}
		
		// Runs once isLoading is false, so a new thread can be told apart from this finished one.
		instance = null;
	}
	
	/**
	 * Requests readings for one sensor starting at ldate, stores each reading not yet known,
	 * advances the record's last sync date and passes each stored reading on for alert checks.
	 */
	private void setTemperatureList(String sensorId, long ldate)
			throws ClientProtocolException, IOException {

		try {
			Log.v(TAG,"setTemperatureList: Started");			
		
			String nodeId = "";
				
			Date date = new Date(ldate);
			String url = String
					.format("%s%s/%s", "https://www.kidtemp.example/CadiSenseApi/api", "/totbox/gettemplist",
							sensorId);
			
			// Date getters use the device's default time zone; getYear counts from 1900 and
			// getMonth from 0, hence the +1900 and +1.
			String param = String.format(
					"?apikey=%s&nodeid=%s&year=%d&month=%d&day=%d&hour=%d&min=%d&sec=%d",
					"YOUR_API_KEY", nodeId, date.getYear() + 1900,
					date.getMonth() + 1, date.getDate(), date.getHours(),
					date.getMinutes(), date.getSeconds());
			
			DefaultHttpClient httpClient = new DefaultHttpClient();	
		
			String strUrl = String.format("%s%s", url, param);
			
			Log.v(TAG,"setTemperatureList request url->" + strUrl);
			
			HttpGet request = new HttpGet(strUrl);
			
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");				
			request.setHeader("Authorization",Utils.getAuthorization());
			request.setHeader("Host","www.kidtemp.example");
			
			Log.v(TAG,"setTemperatureList -> Executing HTTP Request...");
			
			HttpResponse res = httpClient.execute(request);			
			HttpEntity resEntity = res.getEntity();
			
			String strStream = EntityUtils.toString(resEntity);
			// The body is read fully into a string before the connection manager is shut down.
			httpClient.getConnectionManager().shutdown();
			
			Log.v(TAG,"setTemperatureList response string->" + strStream);	
			
			if (strStream != null) {
				try {
					JSONArray objectArray = new JSONArray(strStream);
					Log.v(TAG,"setTemperatureList objectArray Item->" + Integer.toString(objectArray.length()));
					for (int i = 0; i < objectArray.length(); i++) {
						JSONObject obj = objectArray.getJSONObject(i);
						String jTagId = Utils.getJSONStringValue(obj, "TagID", null);
						String jDateTime = Utils.getJSONStringValue(obj,"DateTime", null);
						double jTemperature = Utils.getJSONDoubleValue(obj, "Temperature", 0);

						// Characters from index 6 up to the first '+' are read as epoch
						// milliseconds; if there is no '+' or no DateTime, the exception is caught
						// outside the loop and the remaining items are not processed.
						int iStartVal = jDateTime.indexOf('+');
						String tsTime = jDateTime.substring(6, iStartVal);
						
						long recTimeStamp = Long.parseLong(tsTime);						
						Log.v(TAG,Utils.getDateAndTimeFromTimeStamp(recTimeStamp));	
						
						Log.v(TAG,String.valueOf(jTemperature));
						
						//Determine if this is new
						// A true result means the reading is not stored yet. Only then is it
						// inserted and the record's last sync date moved forward.
						boolean isNew = DatabaseUtil.isAvailableInsertTemperature(recTimeStamp, sensorId, recordId);
												
						if (isNew) {
							DatabaseUtil.insertTemperature(recTimeStamp, jTemperature, jTagId, recordId);	
							DatabaseUtil.updateLastSyncDate(recTimeStamp,recordId);
							
							Log.v(TAG,"setTemperatureList ok update");												
							// Alerts are checked only for readings stored on this call, so old
							// duplicates never raise them.
							processTemperNotification(recTimeStamp,jTemperature);	
						}
						else {
							//Else -- Discard this value							
							Log.v(TAG,"setTemperatureList Old value");	
						}
						
					}				
				} 
				catch (JSONException e1) {																	
					// Readings stored before a parse error stay stored, and the last sync date
					// reflects them.
					e1.printStackTrace();
				}
				
			}
			
			Log.v(TAG,"setTemperatureList: Ended");
		}
		catch (Exception ex){
			Log.e(TAG,"Exception in setTemperatureList: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches the customer's notifications and schedules each one as a reminder at its EffectiveOn
	 * time plus SYSTEM_TIME_SPAN, parsing the time the same way as reading timestamps.
	 */
	private void setNotification() throws ClientProtocolException, IOException{
		
		try {		
			String url = String.format("%s%s/%s", "https://www.kidtemp.example/CadiSenseApi/api", "/notification/ios",
					Constants.CUSTOMER_ID);
			String param = String.format("?apikey=%s", "YOUR_API_KEY");
			DefaultHttpClient httpClient = new DefaultHttpClient();
	
			String strUrl = String.format("%s%s", url, param);
			
			Log.v(TAG,"setNotification request url->" + strUrl);
			
			HttpGet request = new HttpGet(strUrl);
			
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");				
			request.setHeader("Authorization",Utils.getAuthorization());
			request.setHeader("Host","www.kidtemp.example");
										
			HttpResponse res = httpClient.execute(request);			
			HttpEntity resEntity = res.getEntity();

			String strStream = EntityUtils.toString(resEntity);
			httpClient.getConnectionManager().shutdown();
			
			Log.v(TAG,"setNotification response string->" + strStream);
			
			if (strStream != null) {
				try {
					JSONArray objectArray = new JSONArray(strStream);
					for (int i = 0; i < objectArray.length(); i++) {
						JSONObject objectItem = objectArray.getJSONObject(i);
						Utils.getJSONIntValue(objectItem,"$id", 0);
						String jEffectiveDt = Utils.getJSONStringValue(objectItem,"EffectiveOn", null);
						String jMessage =  Utils.getJSONStringValue(objectItem,"Message", "");
						int iSlashVal = jEffectiveDt.indexOf('+');						
						String strTimeStampVal = jEffectiveDt.substring(6, iSlashVal);
						long timeStamp = Long.parseLong(strTimeStampVal);
						timeStamp = timeStamp + Constants.SYSTEM_TIME_SPAN; //adjust by the configured time span
						
						Utils.addNotificationForRemind(ctx,jMessage,timeStamp);
						
					}				
				} catch (JSONException e1) {			
					e1.printStackTrace();
				}
			
			}
		}
		catch (Exception ex){
			Log.e(TAG,"Exception in setNotification: " + ex.getMessage());
			ex.printStackTrace();
		}					 				
	}
	
	/**
	 * Re-schedules every reminder stored in the database; it reads the static ctx, so a thread
	 * must have been constructed first.
	 */
	private static void initAlarm(){
		try {
		
			ArrayList<Reminder> alarmList = DatabaseUtil.getAlarmList();
			for (int i = 0; i < alarmList.size(); i++) {
				Utils.addNotificationForRemind(ctx,alarmList.get(i));						
			}
			
		}	
		catch (Exception ex){
			Log.e(TAG,"Exception in initAlarm: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Initialises the database only when no handler exists yet; a failure is logged and run
	 * continues.
	 */
	private void initDBHandler(){
		
        if (DatabaseUtil.dbHandler == null){        	
			try {
				Utils.initDatabase(ctx);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reloads the queue from the database, then returns the first entry with a matching record id,
	 * or null when the list is null, empty or has no match.
	 */
	private TemperatureNotification isNotificationExist(int recordID)
	{
		TemperatureNotification curNotification = null;
		
		notificationList = DatabaseUtil.getNotificationQueue();
		
		if (notificationList != null)
		{
			if (notificationList.size() > 0){
				for (int i = 0; i < notificationList.size(); i++)
				{
					TemperatureNotification getNotification = notificationList.get(i);
					if (getNotification.getRecordId() ==  recordID)
					{
						curNotification = getNotification;
						return curNotification;
					}
				}
			}
		}
		
		return curNotification;
		
	}

	/**
	 * When an entry with the same record id exists, its fields are overwritten, the database is
	 * updated and true is returned. With no match the database is updated but the list is not, and
	 * the result is false. A null list is created holding only this entry, and the result is true.
	 * A null argument returns false.
	 */
	private boolean setNotificationList(TemperatureNotification curNotification)
	{				
		boolean Result = false;
		
		if (curNotification != null)
		{
			if (notificationList != null){
				for (int i = 0; i < notificationList.size(); i++){
					TemperatureNotification getNotification = notificationList.get(i);
					if (getNotification.getRecordId() == curNotification.getRecordId()){
						getNotification.setRecordId(curNotification.getRecordId());
						getNotification.setLastSyncDate(curNotification.getLastSyncDate());
						getNotification.setSensorId(curNotification.getSensorId());
						getNotification.setMaxTemper(curNotification.getMaxTemper());	
						
						//set to Database
						DatabaseUtil.setNotificationQueue(curNotification); 
						return true; //already existing and new value has been update to existing value
					}
				}
				
				DatabaseUtil.setNotificationQueue(curNotification);	
			}
			else {
				notificationList = new ArrayList<TemperatureNotification>();
				notificationList.add(curNotification);			
				//set to Database
				DatabaseUtil.setNotificationQueue(curNotification);
				Result = true;
			}
		}
		
		return Result;
	}
	
	/**
	 * Builds the alert text with both temperatures converted to the configured unit, where unit 0
	 * means Celsius and any other value Fahrenheit.
	 */
	private void showNotification(TemperatureNotification curNotification,float temperThreashold,String strPostfix){
		
		String strTmp = String.format("%s's temperature (Sensor ID: %s) is %.1f%s on %s which is over threshold of %.1f%s. %s", 
				kidName,
				sensorId,
				Utils.convertTemperature(curNotification.getMaxTemper(),Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), 
				Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0? "\u02daC":"\u02daF" ,
				Utils.getDateAndTimeFromTimeStamp(curNotification.getLastSyncDate()), 
				Utils.convertTemperature(temperThreashold,Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT),
				Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0? "\u02daC":"\u02daF",
				strPostfix);
		
		// The notification id is the reading time plus the record id, so time 1000 on record 7
		// gives 1007.
		Utils.addNotificationForTemperature(ctx,curNotification.getLastSyncDate() + recordId,strTmp);

	}
	
	/**
	 * Raises an alert for a reading at or above the threshold. A first alert for a record is
	 * always shown. Later ones follow the rise or one-hour rules below.
	 */
	private void processTemperNotification(long timeStamp,double temperature){
		TemperatureNotification curNotification;
		
		try {
			float curMaxTmp = (float) temperature;
			float temperThreashold = Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD;	
			
			long curTimeStamp =  System.currentTimeMillis(); //in milliseconds
			Log.v(TAG,String.format("processTemperNotification Time current: %d timeStamp: %d",curTimeStamp, timeStamp));
			
			// Only allow notification for less than 15mins
			if (curTimeStamp - timeStamp > 900000L){
				return;
			}
			
			Log.v(TAG,String.format("processTemperNotification current: %f Threshold: %f",curMaxTmp,temperThreashold));				
			
			if (curMaxTmp >= temperThreashold){		
				
				curNotification = isNotificationExist(recordId);
				
				TemperatureNotification newCurNotification = new TemperatureNotification();
				newCurNotification.setRecordId(recordId);
				newCurNotification.setLastSyncDate(timeStamp);
				newCurNotification.setSensorId(sensorId);
				newCurNotification.setMaxTemper(curMaxTmp);														
				
				if (curNotification == null){			
					//first Notification
					Log.v(TAG,"Notification Showed for first time");
					showNotification(newCurNotification,temperThreashold,"");
					DatabaseUtil.setNotificationQueue(newCurNotification);
					notificationList.add(newCurNotification);	
				}	
				else {				
					// A rise of under 0.5 degrees is repeated only once an hour has passed since
					// the stored alert: after 38.0 at time T, a reading of 38.3 at T plus 30
					// minutes is suppressed, while at T plus 60 minutes it is shown.
					if ((curMaxTmp - (float) curNotification.getMaxTemper()) < 0.5f ){
						// expireTime
						long expireTime = curNotification.getLastSyncDate() + 3600000L;
					
						if (expireTime <= timeStamp){
							Log.v(TAG,"Notification Showed for more than 1hr");
							showNotification(newCurNotification,temperThreashold,"");
							setNotificationList(newCurNotification);
						}
						else {
							Log.v(TAG,"Notification Not Show for more than 1hr");
						}
					}
					else
					{
						// A rise of at least 0.5 degrees, such as 38.0 to 38.6, is shown at once
						// whatever the time since the last alert.
						Log.v(TAG,"Notification Showed for delta more than 0.5");
						showNotification(newCurNotification,temperThreashold,"");
						setNotificationList(newCurNotification);
					}				
				}	
			}
		
		} catch (Exception ex) {
			Log.e(TAG,"Exception in processTemperNotification: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

}
