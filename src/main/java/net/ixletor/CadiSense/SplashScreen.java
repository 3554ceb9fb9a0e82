/*
 * Shows a splash layout, then picks the next screen on a background thread after initialising the
 * database. If the stored auto-sign flag is 0, LogoScreen opens; otherwise settings are loaded and
 * an authentication request is handed to a CSHttpClient, with this activity as the requester whose
 * callback receives the response. A readable response stores the customer and operator IDs in
 * Constants and shared preferences and opens BottomTab; other statuses or unreadable bodies fall
 * back to LogoScreen. After the branch returns, CSRunService is started if no running service's
 * class name contains "CSRunService".
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.io.UnsupportedEncodingException;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.HttpClient.CSHttpClient;
import net.ixletor.HttpClient.CSHttpRequest;
import net.ixletor.HttpClient.CSHttpRequester;
import net.ixletor.HttpClient.CSHttpResponse;
import net.ixletor.ViewGroup.BottomTab;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity implements CSHttpRequester {
	/**
	 * Replaced on every gotoHome call; any earlier client is destroyed first so only one is live.
	 */
	private CSHttpClient httpClient; 
	/**
	 * Built once and reused, so it keeps the URL and requester from its first construction.
	 */
	private CSHttpRequest request;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		
		Thread oThread = new Thread() {
            @Override
            public void run() {
                try {
                	Utils.initDatabase(SplashScreen.this);
                	// A flag of 0 sends the user to sign in by hand; any other value attempts
                	// automatic authentication.
                	if (DatabaseUtil.isAutoSign() == 0) {
                		gotoLogin();
                	} else {
                		gotoHome();
                	}
                	if(!isMyServiceRunning()) {
                		CSRunService.startRunService(getApplicationContext(), false);
                	}
                } catch (Exception e) {
                    Log.e("CadiSense",
                            getClass().getName() + ": "
                                    + "onCreate fired with exception. >> " + e.getMessage());
                }
            }
        };
        
        oThread.start();		
	}
	
    private void gotoLogin() {
    	// Finishing before starting the next screen removes the splash from the back stack, so
    	// Back from there does not return here.
    	finish();
        Intent intent = new Intent(this, LogoScreen.class);
        startActivity(intent);
    }
    
    private void gotoHome() {
		// Both settings sets are loaded from the database before the request is built.
		DatabaseUtil.setUserSetting();
		DatabaseUtil.setSystemSetting();
    	String url = String.format("%s%s", "https://www.service.example/CadiSenseApi/api",
    			"/customer/authenticate?apikey=YOUR_LOGIN_API_KEY");
    	
    	if (httpClient != null) {
    		httpClient.destroy();
    		httpClient = null;
    	}
    	 
    	// The request is created only on the first call; later calls reuse it with its original
    	// URL.
    	if (request == null) {
    		request = new CSHttpRequest(url, this);
    	}
    	
    	// REQUEST_TYPE is a static field, so this value applies to every CSHttpRequest in the
    	// process, not just this one.
    	CSHttpRequest.REQUEST_TYPE = Constants.REQUEST_LOGIN;
    	
    	httpClient = new CSHttpClient();
    	request.setType(1);
    	// If the client rejects the request, the splash closes without opening any other screen.
    	if (!httpClient.receiveRequest(request)) finish();
    }

	@Override
	public void callback(CSHttpResponse res) {
		int status = res.getStatus();
		byte[] responseData;
		String jsonResult = null;
		// Only status 3 reads a body; 0, 1, 2 and every other value go straight to the login
		// screen.
		switch(status) {
		case 3 :
			// With status 3 but no in-memory data, or a null array, no branch navigates anywhere.
			if (res.isMemoryData()) {
				responseData = res.getResultData();
		    	
		    	if (responseData != null) {
		    		try {
		    			jsonResult = new String(responseData, "UTF-8");
		    		} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A body of the literal text null means no account matched, so the user signs
					// in by hand.
					if (!jsonResult.equals("null")){
				    	try {
				    		JSONObject jsonInfo = new JSONObject(jsonResult);
				    		String sCustomerID = Utils.getJSONStringValue(jsonInfo, "CustomerID", null);
				    		String sOperatorID = Utils.getJSONStringValue(jsonInfo, "OperatorID", null);
				    		
				    		// Missing keys yield null here, because null is passed as the default
				    		// to getJSONStringValue.
				    		Constants.CUSTOMER_ID = sCustomerID;
				    		Constants.OPERATOR_ID = sOperatorID;
				    		
				    		SharedPreferences pref = getSharedPreferences("CadiSensePref", Context.MODE_PRIVATE);
						    SharedPreferences.Editor oUsrPref = pref.edit();		 
						    // USER_ID comes from Constants, not from the response, and the saved
						    // password is dropped once authentication succeeds.
						    oUsrPref.putString("USER_ID", Constants.USER_ID);
						    oUsrPref.putString("CUSTOMER_ID", sCustomerID);
						    oUsrPref.remove("USER_PASSWORD");
						    oUsrPref.commit();
						    
					    	DatabaseUtil.setUserSetting();
							DatabaseUtil.setSystemSetting();
				    	} catch (JSONException e) {
							e.printStackTrace();
							// The break leaves the switch so sucessLogin is not reached after a
							// parse failure.
							gotoLogin();
							break;
						}
				    	
				    	sucessLogin();
					} else {
						gotoLogin();
					}
		    	}
			}
			break;
		case 0 :
		case 1 :
		case 2 :
		default:
			gotoLogin();
			break;
		}
	}
	
	private void sucessLogin() {
		finish();
		Intent intent = new Intent(this, BottomTab.class);
        startActivity(intent);
	}
	
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for all running services; the match is a substring of the class
	    // name, not an exact name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (service.service.getClassName().contains("CSRunService")) {
	            return true;
	        }
	    }
	    return false;
	}
}
