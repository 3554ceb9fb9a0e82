/*
 * Shows the sign-in screen and runs the email/password and Facebook sign-in flows. A tap on the
 * login button validates the fields in chkLoginInfo, which stores the credentials in static
 * Constants fields; logIn then hands a request to CSHttpClient, and the result comes back to
 * callback. Progress and errors are reported as string messages to handler, which shows or removes
 * managed dialogs built in onCreateDialog. On a successful reply the profile is copied into
 * Constants, shared preferences and the local database before BottomTab replaces this screen. A
 * Facebook success fills the email field and, when it matches the stored id, signs in again with
 * the remembered password.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Facebook.FacebookLoginManager;
import net.ixletor.HttpClient.CSHttpClient;
import net.ixletor.HttpClient.CSHttpRequest;
import net.ixletor.HttpClient.CSHttpRequester;
import net.ixletor.HttpClient.CSHttpResponse;
import net.ixletor.ViewGroup.BottomTab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CSHttpRequester so CSHttpClient can return responses to callback, and
 * FBLoginDialogListener so the Facebook outcome arrives in onLoginSuccess or onLoginFailed.
 */
public class LogoScreen extends Activity implements CSHttpRequester,
		FacebookLoginManager.FBLoginDialogListener {

	private Button loginButton;	// login button
	private Button loginFacebookButton;	// facebook login button
	private Button newAccountButton;	// new account button

	// text for terms, policy
	private TextView btnTerm;
	private TextView btnProxy;
	private TextView btnPower;
	private TextView forgotText; // forgot password
	private ImageView imgHelp;

	private TextView userIdText;	// user id input field
	private TextView userPwdText;	// user password input field
	private CheckBox chkRemember;	// remember user info check box

	// connection http client
	private CSHttpClient httpClient;
	/**
	 * Created on the first logIn and reused on later attempts, so its URL and requester are fixed
	 * at that first call.
	 */
	private CSHttpRequest request;

	/**
	 * A new one is built each time CONNECT_DIALOG_ID is shown again, because removeDialog discards
	 * the managed instance.
	 */
	private ProgressDialog progressDialog = null;	// progress dialog shown while communicating with server

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView; Android rejects window feature requests once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 5);

		// image for help
		imgHelp = (ImageView) findViewById(R.id.imgHelp);

		// editbox for user id
		userIdText = (TextView) findViewById(R.id.txtUserId);
		userPwdText = (TextView) findViewById(R.id.txtUserPwd);
		chkRemember = (CheckBox) findViewById(R.id.chkRemember);

		// tap action button
		loginButton = (Button) findViewById(R.id.btnLogin);
		loginFacebookButton = (Button) findViewById(R.id.btnConnectFace);
		newAccountButton = (Button) findViewById(R.id.btnRegiser);

		// terms, policy text
		btnProxy = (TextView) findViewById(R.id.btnProxy);
		btnTerm = (TextView) findViewById(R.id.btnTerm);
		btnPower = (TextView) findViewById(R.id.btnPower);
		forgotText = (TextView) findViewById(R.id.btnForgot);

		// underline the forgot password text
		SpannableString content = new SpannableString(getText(R.string.action_forgot));
		// The span runs from 0 to the text length, so every character is underlined.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		forgotText.setText(content);

		// Listeners are attached only after every view field above has been looked up, because the
		// listeners dereference those fields.
		initListener();
	}

	private void initListener() {
		// responding on click events
		loginButton.setOnClickListener(new View.OnClickListener(){
			// Each listener fetches its own Vibrator once, when the listener object is built, not
			// on every tap.
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond
				// chkLoginInfo reports any problem itself through handler, so a false result needs
				// no further action here.
				if(chkLoginInfo())
					logIn();
			}
		});
		loginFacebookButton.setOnClickListener(new View.OnClickListener(){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond
				loginFacebook();
			}
		});

		newAccountButton.setOnClickListener(new View.OnClickListener(){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond
				Intent intent = new Intent(LogoScreen.this, NewAccountScreen.class);
				startActivity(intent);			
			}
		});

		chkRemember.setOnClickListener(new View.OnClickListener(){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond

				// The system settings record is created first when it is empty, so setAutoSign has
				// a record to write; checked stores 1, unchecked 0.
				if(DatabaseUtil.isEmptySystemSetting())
					DatabaseUtil.updateSystemSetting();
				DatabaseUtil.setAutoSign(chkRemember.isChecked() ? 1 : 0);
			}
		});

		imgHelp.setOnClickListener(new View.OnClickListener(){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond
				// WebView is an activity class in this package that reads the static url field, so
				// the URL must be set before the activity is started.
				WebView.url = "http://www.vendor.example/Help.html#login";
				Intent intent = new Intent(LogoScreen.this, WebView.class);
				startActivity(intent);			

			}
		});

		btnProxy.setOnClickListener(new View.OnClickListener(){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond
				WebView.url = "http://www.vendor.example/PrivacyPolicy.html";
				Intent intent = new Intent(LogoScreen.this, WebView.class);
				startActivity(intent);			
			}
		});

		btnPower.setOnClickListener(new View.OnClickListener(){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond
				// Opens the site in whatever external app handles ACTION_VIEW, instead of the
				// in-app WebView screen.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
				startActivity(i);
			}
		});

		btnTerm.setOnClickListener(new View.OnClickListener(){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond
				WebView.url = "http://www.vendor.example/TermsOfUse.html";
				Intent intent = new Intent(LogoScreen.this, WebView.class);
				startActivity(intent);			
			}
		});

		forgotText.setOnClickListener(new View.OnClickListener(){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			public void onClick(View arg0)
			{
				vibrator.vibrate(50);	// vibrating for 50 millisecond
				Intent intent = new Intent(LogoScreen.this, ForgotPwdScreen.class);
				startActivity(intent);			
			}
		});

	}

	@Override
	public void callback(CSHttpResponse res) {

		// Statuses 0 and 2 show the connect-failure dialog, 1 only removes the progress dialog,
		// and 3 carries the response body; any other value is ignored.
		int status = res.getStatus();
		switch (status) {
		case 0:
			Message UNKNOWN_FAIL_MESSAGE = new Message();
			// Status 0 is reported exactly like a connection failure.
			UNKNOWN_FAIL_MESSAGE.obj = "CONNECT_FAIL";
			handler.sendMessage(UNKNOWN_FAIL_MESSAGE);
			break;

		case 1:
			// Status 1 closes the progress dialog without showing any message.
			removeDialog(Constants.CONNECT_DIALOG_ID);
			break;

		case 2:
			Message CONNECT_FAIL_MESSAGE = new Message();
			CONNECT_FAIL_MESSAGE.obj = "CONNECT_FAIL";
			handler.sendMessage(CONNECT_FAIL_MESSAGE);
			break;

		case 3:
			byte[] responseData = null;
			String resultStr = null;
			// Only an in-memory response body is parsed; any other response leaves the screen as
			// it is.
			if (res.isMemoryData()) {
				responseData = res.getResultData();

				if (responseData != null) {
					try {
						resultStr = new String(responseData, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// The literal body null means the credentials were rejected and is reported as
					// CHECK_FAIL; any other body is parsed as a JSON profile.
					if (!resultStr.equals("null")) {

						try {
							JSONObject object = new JSONObject(resultStr);
							String customerId = Utils.getJSONStringValue(object, "CustomerID", null);;
							String operatorId = Utils.getJSONStringValue(object, "OperatorID", null);;
							String firstName = Utils.getJSONStringValue(object, "FullName", null);;
							String dob = Utils.getJSONStringValue(object, "DOB", null);;
							String mobile = Utils.getJSONStringValue(object, "Mobile", null);;
							String gender = Utils.getJSONStringValue(object, "Gender", null);;
							// timestamp follows the 6-character prefix, up to the offset or ')'; without one, today, as the sign-up form starts
							Matcher dobMatch = Pattern.compile("^.{6}(-?\\d+)").matcher(dob == null ? "" : dob);
							// Example: if the characters after the first six of DOB start with
							// -86400000, group 1 is -86400000, one day before the epoch; a null
							// value or one with no digits at that position falls back to the
							// current time.
							long dob_time = dobMatch.find() ? Long.parseLong(dobMatch.group(1)) : System.currentTimeMillis();

							Constants.USER_FIRST_NAME = firstName;
							Constants.CUSTOMER_ID = customerId;
							Constants.OPERATOR_ID = operatorId;

							Constants.USER_DOB_DATE = Utils.getDateFromTimeStamp(dob_time);
							Constants.USER_MOBILE_NUMBER = mobile;
							// Only the exact string Male maps to 0; any other text or a missing
							// value maps to 1.
							Constants.USER_GENDER = "Male".equals(gender) ? 0 : 1;
							// Constants.USER_ID holds the trimmed email that chkLoginInfo stored
							// before logIn, so the photo is looked up for that account.
							Constants.USER_PHOTO_PATH = DatabaseUtil.getUserPhoto(Constants.USER_ID);
							// The id and customer id are saved, and this editor removes any
							// earlier stored password rather than writing one; commit saves the
							// changes synchronously.
							SharedPreferences.Editor oUsrPref = getSharedPreferences("CadiSensePref", MODE_PRIVATE).edit();
							oUsrPref.putString("USER_ID", Constants.USER_ID);
							oUsrPref.putString("CUSTOMER_ID", customerId);
							oUsrPref.remove("USER_PASSWORD");
							oUsrPref.commit();
							DatabaseUtil.updateUserSetting();
							DatabaseUtil.setSystemSetting();
						} catch (JSONException e) {
							e.printStackTrace();
							Message PARSE_FAIL_MESSAGE = new Message();
							PARSE_FAIL_MESSAGE.obj = "CONNECT_FAIL";
							handler.sendMessage(PARSE_FAIL_MESSAGE);
							// This break leaves the switch, so sucessLogin below runs only after
							// every field has been parsed and stored.
							break;
						}
						sucessLogin();
					} else {
						Message CHECK_FAIL_MESSAGE = new Message();
						CHECK_FAIL_MESSAGE.obj = "CHECK_FAIL";
						handler.sendMessage(CHECK_FAIL_MESSAGE);
						break;
					}

				}
			}

			break;
		}
	}

	/**
	 * The handler for communication supporting
	 */
	private Handler handler = new Handler() {
		// The Handler is created with the activity on the main thread, so its messages are handled
		// on the UI thread, where dialogs and focus can be changed. Each if is checked on its own,
		// but the strings differ, so at most one branch matches, and an unknown string does
		// nothing.
		public void handleMessage(Message msg) {

			String loginmsg = (String) msg.obj;
			if(loginmsg.equals("CONNECT"))
			{
				showDialog(Constants.CONNECT_DIALOG_ID);
				userIdText.requestFocus();
			}

			if(loginmsg.equals("INPUT_ID"))
			{
				showDialog(Constants.INPUT_ID_DIALG_ID);
				userIdText.requestFocus();
			}

			if(loginmsg.equals("INPUT_PWD"))
			{
				showDialog(Constants.INPUT_PWD_DIALOG_ID);
				userPwdText.requestFocus();
			}

			if(loginmsg.equals("INPUT_CORRECT_ID"))
			{
				showDialog(Constants.CORRECT_INPUT_DIALOG_ID);
				userIdText.requestFocus();
			}

			if(loginmsg.equals("CONNECT_FAIL"))
			{
				// The progress dialog is removed before the error dialog appears, so the two never
				// show together.
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.CONNECT_FAIL_DIALOG_ID);
			}
			if(loginmsg.equals("CHECK_FAIL"))
			{
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.CHECK_FAIL_DIALOG_ID);
			}

			if(loginmsg.equals("FACEBOOK_FAIL"))
			{
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.FACEBOOK_FAIL_DIALOG_ID);
			}

		}
	};
	/**
	 * showDialog calls this the first time an id is shown, and again only after removeDialog. The
	 * alert dialogs are never removed, so they are reused, while CONNECT_DIALOG_ID is removed each
	 * time and gets a fresh progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case Constants.CONNECT_DIALOG_ID:

			/**
			 * show Progress Dialog in communicating with server
			 */
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getText(R.string.msg_connecting).toString());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					// Back is consumed only while a client exists: the request is cancelled and
					// the dialog removed. Otherwise false is returned and the default handling
					// closes the dialog, since it is cancelable.
					boolean proc = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (httpClient != null) {
							httpClient.cancelRequest();
							removeDialog(Constants.CONNECT_DIALOG_ID);
							proc = true;
						}
					}
					return proc;
				}
			});
			dialog = progressDialog;
			break;
		case Constants.FACEBOOK_FAIL_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_no_internet_connection)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				// The OK buttons do nothing beyond the default dismissal.
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			break;
		case Constants.CONNECT_FAIL_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_connect_failed)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			break;
		case Constants.CHECK_FAIL_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_chk_fail)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			break;
		case Constants.INPUT_ID_DIALG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_input_id)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			break;
		case Constants.INPUT_PWD_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_input_pwd)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			break;
		case Constants.CORRECT_INPUT_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_input_format_id)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			break;
		default:
			// Any other id yields no dialog.
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Checks run in a fixed order and report only the first problem: empty id, then empty
	 * password, then an id without @. Both values are trimmed, so whitespace-only input counts as
	 * empty. For id alice with password pw the result is false with INPUT_CORRECT_ID; for id " a@b
	 * " it is true and a@b is stored.
	 */
	private boolean chkLoginInfo() {
		boolean ret = false;

		/**
		 * if user id and password are valid -> return true
		 * else -> return false
		 */

		String userId = userIdText.getText().toString().trim();
		String userPwd = userPwdText.getText().toString().trim();


		if (userId.equals("")) {
			Message INPUT_ID_MESSAGE = new Message();
			INPUT_ID_MESSAGE.obj = "INPUT_ID";
			handler.sendMessage(INPUT_ID_MESSAGE);
		} else if(userPwd.equals("")) {
			Message INPUT_PWD_MESSAGE = new Message();
			INPUT_PWD_MESSAGE.obj = "INPUT_PWD";
			handler.sendMessage(INPUT_PWD_MESSAGE);				
		} else if (!userId.contains("@")) {
			Message INPUT_CORRECT_ID_MESSAGE = new Message();
			INPUT_CORRECT_ID_MESSAGE.obj = "INPUT_CORRECT_ID";
			handler.sendMessage(INPUT_CORRECT_ID_MESSAGE);
		} else {
			// These statics are written only when every check passes; callback reads USER_ID and
			// onLoginSuccess reads both.
			Constants.USER_ID = userId;
			Constants.USER_PASSWORD = userPwd;
			ret = true;
		}
		return ret;
	}


	/**
	 * Any earlier client is destroyed before a new one is made. CONNECT is posted only when the
	 * new client accepts the request; the outcome then arrives in callback.
	 */
	public void logIn() {
		String url = String.format("%s%s", "https://www.vendor.example/Api/api",
				"/customer/authenticate?apikey=YOUR_API_KEY");

		if (httpClient != null) {
			httpClient.destroy();
			httpClient = null;
		}

		if (request == null)
			request = new CSHttpRequest(url, this);

		// Set through the class rather than the instance, so it applies to CSHttpRequest as a
		// whole.
		CSHttpRequest.REQUEST_TYPE = Constants.REQUEST_LOGIN;

		httpClient = new CSHttpClient();

		request.setType(1);
		if (!httpClient.receiveRequest(request)) {
			Message CONNECT_FAIL_MESSAGE = new Message();
			CONNECT_FAIL_MESSAGE.obj = "CONNECT_FAIL";
			handler.sendMessage(CONNECT_FAIL_MESSAGE);
		} else {
			Message CONNECT_MESSAGE = new Message();
			CONNECT_MESSAGE.obj = "CONNECT";
			handler.sendMessage(CONNECT_MESSAGE);
		}
	}

	private void loginFacebook() {
		FacebookLoginManager fbLoginManager = new FacebookLoginManager();
		// This activity is both the context and the listener, so the result comes back through
		// onLoginSuccess or onLoginFailed.
		fbLoginManager.init(LogoScreen.this, Constants.FACEBOOK_APP_ID, LogoScreen.this);
		fbLoginManager.loginToFacebook(true);
	}

	private void sucessLogin() {
		// finish only marks the activity for closing; startActivity below still runs, and this
		// screen leaves the back stack, so Back from BottomTab does not return here.
		finish();
		Intent intent = new Intent(LogoScreen.this, BottomTab.class);
		startActivity(intent);	
	}

	@Override
	public void onLoginFailed() {
		// Reported through handler like the other failures, which also removes any progress
		// dialog.
		Message FACEBOOK_FAIL_MESSAGE = new Message();
		FACEBOOK_FAIL_MESSAGE.obj = "FACEBOOK_FAIL";
		handler.sendMessage(FACEBOOK_FAIL_MESSAGE);			
	}

	@Override
	public void onLoginSuccess(String userName, String fbUserID, final String email, String gender,
			String accessToken) {
		// The body touches views, so it is posted to the UI thread.
		LogoScreen.this.runOnUiThread(new Runnable() { 
			public void run() {
				DatabaseUtil.setUserSetting();
				// When the Facebook email equals the last typed id, the password held in
				// Constants.USER_PASSWORD is reused and a normal sign-in starts; otherwise the
				// user must type the password. Constants.USER_ID must be non-null here.
				if(Constants.USER_ID.equals(email))
				{
					userIdText.setText(email);
					userPwdText.setText(Constants.USER_PASSWORD);
					logIn();
				}
				else
				{
					userIdText.setText(email);
					userPwdText.requestFocus();					
				}
			} 
		});

	}

	/**
	 * Logout results are not acted on by this screen.
	 */
	@Override
	public void onLogoutFailed() {
	}

	@Override
	public void onLogoutSuccess() {
	}

}
