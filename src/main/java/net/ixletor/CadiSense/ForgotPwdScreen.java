/*
 * Lets a user ask for a password reset by entering a user id, which is sent in a request URL
 * through CSHttpClient. The login button checks the field, logIn builds the URL and hands a
 * request to a fresh client, and the client reports back through callback. Every outcome, from the
 * empty-field check to the server reply, becomes a string Message posted to handler, which is the
 * only caller of showDialog; onCreateDialog builds each dialog the first time its id is shown.
 * httpClient is shared by logIn, which replaces it, and by the progress dialog's BACK key, which
 * cancels it.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import net.ixletor.Common.Constants;
import net.ixletor.HttpClient.CSHttpClient;
import net.ixletor.HttpClient.CSHttpRequest;
import net.ixletor.HttpClient.CSHttpRequester;
import net.ixletor.HttpClient.CSHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdScreen extends Activity implements CSHttpRequester {
	private TextView userIdText;
	private Button loginButton;
	private Button backButton;
	/**
	 * Set when the connecting dialog is built; a new one is made each time after removeDialog
	 * drops the cached dialog.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * request and httpClient hold the request in flight; logIn replaces both, and the progress
	 * dialog's BACK handler cancels through httpClient.
	 */
	private CSHttpRequest request;
	private CSHttpClient httpClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot);
		
		userIdText   = (TextView)findViewById(R.id.txtUserId);
		loginButton   = (Button)   findViewById(R.id.btnLogin);
		backButton = (Button) findViewById(R.id.btnCancel);
		
		initListener();
	}
	
	private void initListener() {
		loginButton.setOnClickListener(new OnClickListener() {
			// Each listener fetches the vibrator once, when the listener object is created, and
			// gives a 50 ms pulse on every tap.
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            @Override
            public void onClick(View view) {			
        		vibrator.vibrate(50L);
            	// The request is sent only if chkLoginInfo passes; when it fails, that method has
            	// already queued the INPUT_ID prompt.
            	if(chkLoginInfo())
            		logIn();
            }
        });
		
		backButton.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            @Override
            public void onClick(View view) {			
        		vibrator.vibrate(50L);
            	// Opens LogoScreen without finishing this screen, so this activity stays behind
            	// it.
            	Intent intent=new Intent(ForgotPwdScreen.this,LogoScreen.class);
            	startActivity(intent);
            }
        });	
		
	}
	private boolean chkLoginInfo(){
		boolean result = true;
		
		// Trimming first means a field of only spaces counts as empty; the prompt goes through
		// handler like every other dialog request.
		if(userIdText.getText().toString().trim().equals("")) {
			Message INPUT_ID_MESSAGE = new Message();
			INPUT_ID_MESSAGE.obj = "INPUT_ID";
	    	handler.sendMessage(INPUT_ID_MESSAGE);
			result = false;
		}			
		return result;
	}
	public void logIn() {
		// The trimmed id is percent-encoded with Uri.encode so it stays a single path segment,
		// e.g. "a b" becomes "a%20b".
		String username = userIdText.getText().toString().trim();
		String data = String.format(	
		"https://www.api.example/api/customer/resetpwd/" + "%s" + "?apikey=%s",				
				Uri.encode(username),
				"YOUR_API_KEY"

				);
		
		// Any earlier client is destroyed before a new one is made, so a repeated tap leaves only
		// the newest request tied to this screen.
		if (httpClient != null) {
			httpClient.destroy();
			httpClient = null;
		}

		// Rebuild the request so it always carries the current user id
		request = new CSHttpRequest(data, this);

		// REQUEST_TYPE is a static on CSHttpRequest, so it is set on every send and is shared with
		// every other user of that class.
		CSHttpRequest.REQUEST_TYPE = Constants.REQUEST_PWD;
		
		httpClient = new CSHttpClient();
		request.setType(0);

		
		// A false return means the client refused the request at once, so the failure dialog shows
		// without a progress dialog; true shows the progress dialog until callback answers.
		if (!httpClient.receiveRequest(request)) {
			Message CONNECT_FAIL_MESSAGE = new Message();
			CONNECT_FAIL_MESSAGE.obj = "CONNECT_FAIL";
	    	handler.sendMessage(CONNECT_FAIL_MESSAGE);	    	
		}
		else {
			Message CONNECT_MESSAGE = new Message();
			CONNECT_MESSAGE.obj = "CONNECT";
	    	handler.sendMessage(CONNECT_MESSAGE);
		}		

	}
	
	@Override
	public void callback(CSHttpResponse res) {
		// Status 0 and 2 both end as CONNECT_FAIL, status 1 only removes the progress dialog, and
		// status 3 with in-memory data is parsed; any other value, or status 3 without memory
		// data, changes nothing.
		int status = res.getStatus();
		Message CONNECT_MESSAGE;
		switch(status) {
		case 0:
			
			CONNECT_MESSAGE = new Message(); 
			CONNECT_MESSAGE.obj = "CONNECT_FAIL";
	    	handler.sendMessage(CONNECT_MESSAGE);			
			break;
		case 1:

			removeDialog(Constants.CONNECT_DIALOG_ID);
			break;
		case 2:
				    	
			CONNECT_MESSAGE = new Message(); 
			CONNECT_MESSAGE.obj = "CONNECT_FAIL";
	    	handler.sendMessage(CONNECT_MESSAGE);

			break;
		case 3:

			if(res.isMemoryData()) {

				byte[] responseData = res.getResultData();
								
				
				String resultStr = null;
				try {

					if(responseData != null) {						
						// Convert result data to string
						try {
							resultStr = new String(responseData, "UTF-8");
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// A body of exactly the text null posts CHECK_FAIL, and break leaves the
						// switch so no JSON parse is tried.
						if(resultStr.equals("null")) {
							Message CHECK_FAIL_MESSAGE = new Message();
							CHECK_FAIL_MESSAGE.obj = "CHECK_FAIL";
					    	handler.sendMessage(CHECK_FAIL_MESSAGE);
					    	break;
						}
						
						// Any integer other than -1 in Status counts as success, e.g. {"Status":0}
						// gives SUCCESS_PWD_CHANGE; a missing Status key or a body that is not a
						// JSON object throws JSONException and is reported as CONNECT_FAIL.
						JSONObject jsonObj = new JSONObject(resultStr);																				
						if(jsonObj.getInt("Status")!=-1){
							
							CONNECT_MESSAGE = new Message(); 
							CONNECT_MESSAGE.obj = "SUCCESS_PWD_CHANGE";
					    	handler.sendMessage(CONNECT_MESSAGE);							
						}
						else{
							CONNECT_MESSAGE = new Message(); 
							CONNECT_MESSAGE.obj = "FAIL_PWD_CHANGE";
					    	handler.sendMessage(CONNECT_MESSAGE);
						}
					}
				}
				catch(JSONException e) {
					e.printStackTrace();
					CONNECT_MESSAGE = new Message(); 
					CONNECT_MESSAGE.obj = "CONNECT_FAIL";
			    	handler.sendMessage(CONNECT_MESSAGE);
				}		

			}
			break;
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so messages posted from callback are handled
	 * on that thread, where dialogs and views may be touched. Each branch casts msg.obj to String
	 * and calls equals on it, so every posted message must carry a non-null String.
	 */
	private Handler handler = new Handler() {
	    
		public void handleMessage(Message msg) {
			String loginmsg =(String) msg.obj;
			if(loginmsg.equals("CONNECT")) {
				showDialog(Constants.CONNECT_DIALOG_ID);
				
				userIdText.requestFocus();
			}		
			if(loginmsg.equals("INPUT_ID")) {
				showDialog(Constants.INPUT_ID_DIALG_ID);
				userIdText.requestFocus();
			}
			if(loginmsg.equals("CONNECT_FAIL")) {
				// The progress dialog is removed before the result dialog appears, so the result
				// replaces it on screen.
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.CONNECT_FAIL_DIALOG_ID);					
			}
			if(loginmsg.equals("SUCCESS_PWD_CHANGE")) {
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.SUCCESS_PWD_CHANGE);
			}
			if(loginmsg.equals("FAIL_PWD_CHANGE")) {
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.FAIL_PWD_CHANGE);
			}			
	    }
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by the activity the first time an id is shown after creation or after
		// removeDialog; an id with no case returns null.
		Dialog dialog = null;
		
		switch(id) {
		case Constants.CONNECT_DIALOG_ID:
			progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getText(R.string.msg_connecting).toString());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					boolean processed = false;

					// Cancel the http request if BACK key pressed.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (httpClient != null)) {
						// The key is consumed only when a client exists; otherwise returning false
						// leaves BACK to the dialog's own cancel handling.
						httpClient.cancelRequest();
						removeDialog(Constants.CONNECT_DIALOG_ID);
						processed = true;
					}
					return processed;
				}
			});
            
            dialog = progressDialog;
			break;
		case Constants.CONNECT_FAIL_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.msg_connect_failed)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {                	
                }
            })
            .create();
			break;

		
		case Constants.INPUT_ID_DIALG_ID:
			dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.msg_input_id)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {                    
                }
            })
            .create();
			break;			
		case Constants.SUCCESS_PWD_CHANGE:
			dialog = new AlertDialog.Builder(this)
            .setMessage("Please check your email for the new password.")
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {                	                
                	// finish runs before LogoScreen starts, so pressing OK here closes the reset
                	// screen instead of leaving it behind the new one.
                	finish();
                	Intent intent=new Intent(ForgotPwdScreen.this,LogoScreen.class);
                	startActivity(intent);
                }
            })
            .create();			
			break;	
		case Constants.FAIL_PWD_CHANGE:
			dialog = new AlertDialog.Builder(this)
            .setMessage("Request Fail")
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {	                	
                }
            })
            .create();			
			break;
			
		}
		return dialog;
	}

	
}
