/*
 * Runs a sign-up form that collects an id containing "@", a password and its confirmation, a
 * nickname, a mobile number, a gender, a birth date and an optional photo, then sends a sign-up
 * request through CSHttpClient. For the form path, chkLoginInfo checks the fields and, when they
 * pass, copies them into static fields of Constants before signup builds the request. For a
 * Facebook login, onLoginSuccess fills the form with a generated password and calls signup(true).
 * Each user-visible outcome is posted to handler as a string token, and handleMessage maps it to a
 * managed dialog built in onCreateDialog. The server reply arrives in callback: JSON Status 0
 * updates settings and moves on to BottomTab, and Status -1 shows the server's Message text.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.UUID;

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
 * Each CSHttpRequest is given this activity as its CSHttpRequester, so the reply comes back to
 * callback. The activity also receives Facebook login results through the listener methods further
 * down.
 */
public class NewAccountScreen extends Activity implements
		CSHttpRequester, FacebookLoginManager.FBLoginDialogListener {
	/**
	 * Request codes for startActivityForResult. onActivityResult treats SELECT_PICTURE as a
	 * gallery pick and any other code as a camera capture.
	 */
	private static final int TAKEN_PICTURE = 0;
	private static final int SELECT_PICTURE = 1;

	/**
	 * Holds -1, the same value as the platform's Activity.RESULT_OK that it hides inside this
	 * class, so the check in onActivityResult matches a successful result.
	 */
	public static int RESULT_OK = -1;

	private TextView btnFacebook = null;
	private TextView txtUserId = null;
	private TextView txtUserPwd = null;
	private TextView txtConfPwd = null;
	private TextView txtNickName = null;
	private TextView txtGender = null;
	private TextView txtDOB = null;
	private TextView txtMobile = null;
	private ImageView btnPhoto = null;
	private Button btnDone = null;
	private Button btnCancel = null;

	/**
	 * Birth date parts as DatePicker reports them. The month is zero-based (0 = January) and
	 * doubles as the index setDOB uses into Constants.APP_MONTHS.
	 */
	private int dob_year;
	private int dob_month;
	private int dob_day;
	/**
	 * Used only in onCreate, to seed the birth-date parts with today's date.
	 */
	private Calendar c = null;

	/**
	 * Set once a photo has been picked or captured.
	 */
	protected boolean _taken;
	/**
	 * _temp_path is the file the camera is asked to write. _sel_path is the image shown in the
	 * preview and passed to Constants, and it stays empty until a photo is chosen.
	 */
	private String _temp_path = "", _sel_path = ""; // image path
	/**
	 * The click listeners set this just before showContextMenu. onCreateContextMenu reads it to
	 * choose the menu items, and onContextItemSelected reads it to interpret the pick.
	 */
	private int menu_type = 0; // 0:gender,1:photo

	private ProgressDialog progressDialog = null;
	/**
	 * A new Message is made for every post, because a sent Message belongs to the queue until it
	 * is handled.
	 */
	Message message = null;
	/**
	 * Server text for OTHER_FAIL_DIALOG_ID, filled in by callback. Inside handleMessage this field
	 * is hidden by the parameter of the same name.
	 */
	String msg = "";

	/**
	 * Replaced on every signup call. It is kept so the back key on the progress dialog can cancel
	 * the request that is running.
	 */
	private CSHttpClient httpClient;
	private CSHttpRequest request;

	/**
	 * Records which endpoint the last signup used, so sucessSignup knows whether to show the
	 * generated password.
	 */
	private boolean isFacebook = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newaccount);
		btnFacebook = (TextView) findViewById(R.id.btnFacebook);
		txtUserId = (TextView) findViewById(R.id.txtUserId);
		txtUserPwd = (TextView) findViewById(R.id.txtUserPwd);
		txtConfPwd = (TextView) findViewById(R.id.txtConfPwd);
		txtNickName = (TextView) findViewById(R.id.txtNickName);
		txtMobile = (TextView) findViewById(R.id.txtMobile);
		txtGender = (TextView) findViewById(R.id.txtGender);
		// Default gender. chkLoginInfo maps "Male" to 0 and any other text to 1.
		setGender("Male");
		txtDOB = (TextView) findViewById(R.id.txtDOB);
		c = Calendar.getInstance();
		dob_year = c.get(Calendar.YEAR);
		dob_month = c.get(Calendar.MONTH);
		dob_day = c.get(Calendar.DAY_OF_MONTH);
		// Shows today's date, so the field is filled before the picker is ever opened.
		setDOB();
		btnPhoto = (ImageView) findViewById(R.id.btnPhoto);
		btnPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		// The camera may answer a new instance of this screen (after a rotation, or when the
		// system reclaimed it), so the path it writes to comes back from the saved state.
		if (savedInstanceState != null)
			_temp_path = savedInstanceState.getString("temp_path", "");
		// Listeners are attached only after every view has been found, because each listener uses
		// its view.
		initListener();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// One listener serves both the gender field and the photo button, and menu_type decides
		// which menu is built.
		if (menu_type == 0) {
			menu.setHeaderTitle("Select Gender");
			menu.add("Male");
			menu.add("Female");
		} else if (menu_type == 1) {
			menu.setHeaderTitle("Select Photo");
			menu.add("Take Photo or Video");
			menu.add("Choose From Library");
			menu.add("Cancel");
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// In the gender menu, the item title itself becomes the gender text, so "Male" or "Female"
		// is written into txtGender.
		if (menu_type == 0)
			setGender(item.getTitle().toString());
		else {
			// Photo items are matched by title, so these strings must equal those added in
			// onCreateContextMenu. "Cancel" matches neither branch and does nothing.
			String str = item.getTitle().toString();
			if (str.equals("Take Photo or Video")) {
				startCameraActivity();
			} else if (str.equals("Choose From Library")) {
				startChooserActivity();
			}
		}
		return true;
	}

	/**
	 * showDialog calls this once per id and caches the result until removeDialog. Any value read
	 * here, such as msg or the password text, is fixed at the first build.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case Constants.CONNECT_DIALOG_ID:
			// Built once by showDialog(CONNECT_DIALOG_ID). removeDialog(CONNECT_DIALOG_ID) discards it, so the next request
			// builds a fresh one.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getText(
					R.string.msg_connecting).toString());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// When a client exists, back cancels the request and drops the dialog, and
					// returning true blocks the default cancel. With no client, returning false
					// lets the default cancel close the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK && httpClient != null) {
						httpClient.cancelRequest();
						removeDialog(Constants.CONNECT_DIALOG_ID);
						return true;
					}

					return false;
				}
			});
			return progressDialog;

		// This alert and the similar ones below only show text, and their OK buttons do nothing
		// but close the dialog.
		case Constants.CONNECT_FAIL_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_connect_failed).setPositiveButton(
					R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.CHECK_FAIL_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_chk_fail).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.INPUT_ID_DIALG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_input_id).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.INPUT_PWD_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_input_pwd).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.CORRECT_INPUT_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_input_format_id).setPositiveButton(
					R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.INPUT_CONF_PWD_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_input_conf_pwd).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.CORRECT_INPUT_CONF_PWD_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_correct_input_conf_pwd).setPositiveButton(
					R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.INPUT_MOBILE_NUMBER_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_input_mobile_number).setPositiveButton(
					R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.INPUT_NAME_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_input_nick_name).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		// The text is read from msg only when the dialog is first built. showDialog reuses a built
		// dialog, so a later msg shows only after removeDialog(OTHER_FAIL_DIALOG_ID).
		case Constants.OTHER_FAIL_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					msg).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.FACEBOOK_FAIL_DIALOG_ID:
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					R.string.msg_no_internet_connection).setPositiveButton(
					R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();

		case Constants.PWD_CHANGE_DIALOG_ID:
			// Shows txtUserPwd as it is when the dialog is first built. For Facebook signups that
			// is the number generated in onLoginSuccess.
			return new AlertDialog.Builder(NewAccountScreen.this).setMessage(
					String
							.format(
									"Your password is %s. You can login CadiSense via facebook or with the password.",
									txtUserPwd.getText()))
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Finishing before starting BottomTab keeps this screen off
									// the back stack.
									NewAccountScreen.this.finish();

									Intent intent = new Intent(
											NewAccountScreen.this,
											BottomTab.class);
									startActivity(intent);
								}
							}).create();

		// Opens on the stored date parts, which hold today's date until the user sets one.
		case Constants.DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, dob_year,
					dob_month, dob_day);
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled camera or picker leaves the earlier
		// photo in place.
		if (resultCode == RESULT_OK) {
			// A gallery pick returns a content URI that getPath resolves to a file path. Any other
			// request code is the camera, which wrote to _temp_path.
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri);
				// A null path, which comes back when the provider has no data column or no row,
				// leaves the photo unchanged.
				if (selectedImagePath != null)
					onPhotoTaken(selectedImagePath);
			} else {
				onPhotoTaken(_temp_path);
			}
		}
	}

	/**
	 * Each listener gets its own Vibrator and buzzes for 50 ms before acting.
	 */
	public void initListener() {
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			public void onClick(View arg0) {
				vibrator.vibrate(50L);
				signupFacebook();
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			public void onClick(View arg0) {
				vibrator.vibrate(50L);
				// A form signup runs only after chkLoginInfo has accepted the fields and copied
				// them into Constants.
				if (chkLoginInfo())
					signup(false);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			public void onClick(View arg0) {
				vibrator.vibrate(50L);
				// Cancel finishes this screen and returns to LogoScreen.
				NewAccountScreen.this.finish();

				Intent intent = new Intent(NewAccountScreen.this,
						LogoScreen.class);
				startActivity(intent);
			}
		});
		txtGender.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			public void onClick(View arg0) {
				vibrator.vibrate(50L);

				menu_type = 0;
				// Registering the activity as the menu creator just before showing the menu makes
				// onCreateContextMenu run with the menu_type set above.
				arg0.setOnCreateContextMenuListener(NewAccountScreen.this);
				arg0.showContextMenu();
			}
		});
		txtDOB.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			public void onClick(View arg0) {
				vibrator.vibrate(50L);

				showDialog(Constants.DATE_DIALOG_ID);
			}
		});
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			public void onClick(View arg0) {
				vibrator.vibrate(50L);

				menu_type = 1;
				arg0.setOnCreateContextMenuListener(NewAccountScreen.this);
				arg0.showContextMenu();
			}
		});
	}

	private void setGender(String gender) {
		txtGender.setText(gender);
	}

	// show the selected birthday as "day month year"
	private void setDOB() {
		// For example, dob_day 5, dob_month 0 and dob_year 1990 give "5", then APP_MONTHS[0], then
		// "1990", separated by spaces.
		txtDOB
				.setText(new StringBuilder().append(dob_day).append(" ").append(
						Constants.APP_MONTHS[dob_month]).append(" ").append(
						dob_year));
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// The picker's zero-based month is stored unchanged, so it stays a valid APP_MONTHS index.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dob_year = year;
			dob_month = monthOfYear;
			dob_day = dayOfMonth;
			setDOB();
		}
	};

	protected void startCameraActivity() {
		// A millisecond timestamp names each capture, for example capture_123456.jpg in the app
		// photo folder, so a new shot does not overwrite an earlier one.
		_temp_path = String.format("%s/capture_%d.jpg", Utils
				.getPhotoPath(getApplicationContext()), System
				.currentTimeMillis());
		File file = new File(_temp_path);
		Uri outputFileUri = Uri.fromFile(file);

		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to that file, which is why
		// onActivityResult reads _temp_path and not the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, TAKEN_PICTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so a recreated screen still knows which file the
		// camera wrote.
		outState.putString("temp_path", _temp_path);
	}

	protected void startChooserActivity() {
		Intent intent = new Intent();
		// Any app that returns image content can answer this request, and its URI goes through
		// getPath.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				SELECT_PICTURE);
	}

	protected void onPhotoTaken(String aPath) {
		_taken = true;
		_sel_path = aPath;

		// Decodes a small preview bitmap, passing 82 and 82. The path itself stays in _sel_path,
		// which chkLoginInfo later copies into Constants.USER_PHOTO_PATH.
		btnPhoto.setImageBitmap(Utils.getBitmapByPath(_sel_path, 82, 82));
	}

	// check login info
	private boolean chkLoginInfo() {
		String id, pwd, conf_pwd, nickname, mobile, dob;
		boolean isChecked = false;
		int gender = 0; // 0:male, 1:female

		// Every value is trimmed, so a field holding only spaces counts as empty.
		id = txtUserId.getText().toString().trim();
		pwd = txtUserPwd.getText().toString().trim();
		conf_pwd = txtConfPwd.getText().toString().trim();
		nickname = txtNickName.getText().toString().trim();
		mobile = txtMobile.getText().toString().trim();
		dob = txtDOB.getText().toString().trim();

		String str = txtGender.getText().toString().trim();
		if (str.equals("Male"))
			gender = 0;
		else
			gender = 1;

		// Checks run in a fixed order and stop at the first failure, which posts one token and
		// focuses that field. For example, if both the password and its confirmation are empty,
		// only INPUT_PWD is reported.
		if (id.equals("")) {
			message = new Message();
			message.obj = "INPUT_ID";
			handler.sendMessage(message);
			txtUserId.requestFocus();
		} else if (pwd.equals("")) {
			message = new Message();
			message.obj = "INPUT_PWD";
			handler.sendMessage(message);
			txtUserPwd.requestFocus();
		} else if (conf_pwd.equals("")) {
			message = new Message();
			message.obj = "INPUT_CONF_PWD";
			handler.sendMessage(message);
			txtConfPwd.requestFocus();
		} else if (!pwd.equals(conf_pwd)) {
			message = new Message();
			message.obj = "CORRECT_INPUT_CONF_PWD";
			handler.sendMessage(message);
			txtConfPwd.requestFocus();
		} else if (!id.contains("@")) {
			message = new Message();
			message.obj = "INPUT_CORRECT_ID";
			handler.sendMessage(message);
			txtUserId.requestFocus();
		} else if (mobile.equals("")) {
			message = new Message();
			message.obj = "INPUT_MOBILE";
			handler.sendMessage(message);
			txtMobile.requestFocus();
		} else if (nickname.equals("")) {
			message = new Message();
			message.obj = "INPUT_NAME";
			handler.sendMessage(message);
			txtNickName.requestFocus();
		} else {
			// Only a fully valid form writes the static user fields, and each successful check
			// creates a fresh random customer id. In every other case isChecked stays false.
			Constants.USER_ID = id;
			Constants.CUSTOMER_ID = UUID
					.randomUUID().toString();
			Constants.USER_PASSWORD = pwd;
			Constants.USER_FIRST_NAME = nickname;
			Constants.USER_GENDER = gender;
			Constants.USER_DOB_DATE = dob;
			Constants.USER_MOBILE_NUMBER = mobile;
			Constants.USER_PHOTO_PATH = _sel_path;
			isChecked = true;
		}

		return isChecked;
	}

	// handle the signup response from the server
	public void callback(CSHttpResponse res) {
		// Only status 3 is parsed. Statuses 0, 1, 2 and 4 each show the connection-failure alert,
		// and any other status posts nothing. Posting through handler moves the dialog work onto
		// the thread that created the activity.
		int status = res.getStatus();
		String resultStr = null;

		switch (status) {
		case 3:
			if (res.isMemoryData() == true) {
				byte[] receivedData = res.getResultData();
				if (receivedData != null) {
					try {
						// The body is decoded as UTF-8, and the literal text "null" is reported as
						// a connection failure.
						resultStr = new String(receivedData, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					if (!resultStr.equals("null")) {
						try {
							JSONObject jsonObj = new JSONObject(resultStr);

							int state = Utils.getJSONIntValue(jsonObj,
									"Status", 0);
							// msg is stored before the branch so that OTHER_FAIL_DIALOG_ID can show it for
							// Status -1.
							msg = Utils.getJSONStringValue(jsonObj, "Message",
									null);
							// Status 0 saves settings and continues, Status -1 shows the server
							// message, and any other Status posts nothing.
							if (state == 0) {
								setProfileInfo();
								sucessSignup();
							} else if (state == -1) {
								message = new Message();
								message.obj = "OTHER_FAIL";
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							message = new Message();
							message.obj = "CONNECT_FAIL";
							handler.sendMessage(message);
						}
					} else {
						message = new Message();
						message.obj = "CONNECT_FAIL";
						handler.sendMessage(message);
					}
				}
			}
			break;
		case 0:
			message = new Message();
			message.obj = "CONNECT_FAIL";
			handler.sendMessage(message);
			break;
		case 1:
			message = new Message();
			message.obj = "CONNECT_FAIL";
			handler.sendMessage(message);
			break;
		case 2:
			message = new Message();
			message.obj = "CONNECT_FAIL";
			handler.sendMessage(message);
			break;
		case 4:
			message = new Message();
			message.obj = "CONNECT_FAIL";
			handler.sendMessage(message);
			break;
		}
	}

	// send request to server using api
	public void signup(boolean is_facebook) {
		// Records the mode for sucessSignup before the request is sent.
		isFacebook = is_facebook;
		String url;

		// Facebook signups use a different endpoint path from form signups.
		if (is_facebook)
			url = String
					.format(
							"%s%s",
							"https://www.signup-service.example/CadiSenseApi/api",
							"/customer/new2?apikey=YOUR_API_KEY");
		else
			url = String
					.format(
							"%s%s",
							"https://www.signup-service.example/CadiSenseApi/api",
							"/customer/new?apikey=YOUR_API_KEY");

		// Any earlier client is destroyed first, so only one request is live and the back key
		// cancels the current one.
		if (httpClient != null) {
			httpClient.destroy();
			httpClient = null;
		}

		// The request is built anew on each call, with the URL chosen above.
		request = new CSHttpRequest(url, this);

		httpClient = new CSHttpClient();

		request.setType(1);
		CSHttpRequest.REQUEST_TYPE = Constants.REQUEST_SIGNUP;

		// If the client refuses the request, CHECK_FAIL closes any progress dialog and shows the
		// check alert. Otherwise CONNECT shows the progress dialog, which stays up until callback
		// posts a result.
		if (httpClient.receiveRequest(request) == false) {
			message = new Message();
			message.obj = "CHECK_FAIL";
			handler.sendMessage(message);
		} else {
			message = new Message();
			message.obj = "CONNECT";
			handler.sendMessage(message);
		}
	}

	// update the system and user settings
	private void setProfileInfo() {
		// Runs only for Status 0, just before sucessSignup leaves the screen.
		DatabaseUtil.updateSystemSetting();

		DatabaseUtil.updateUserSetting();
	}

	/**
	 * Facebook signups first show the generated password (PWD_CHANGE_DIALOG_ID), whose OK button opens
	 * BottomTab. They also persist id and customer id to "CadiSensePref". Form signups
	 * open BottomTab at once.
	 */
	private void sucessSignup() {
		if (isFacebook) {
			// send message to show the generated password
			message = new Message();
			message.obj = "PWD_CHANGE";
			handler.sendMessage(message);

			SharedPreferences pref = getSharedPreferences(
					"CadiSensePref", Activity.MODE_PRIVATE);

			// Stores the id and customer id, and removes any saved password from the same file.
			SharedPreferences.Editor oUsrPref = pref.edit();
			oUsrPref.putString("USER_ID", Constants.USER_ID);
			oUsrPref.putString("CUSTOMER_ID", Constants.CUSTOMER_ID);
			oUsrPref.remove("USER_PASSWORD");

			// commit writes the changes synchronously before returning.
			oUsrPref.commit();
		} else {
			NewAccountScreen.this.finish();

			Intent intent = new Intent(NewAccountScreen.this, BottomTab.class);
			startActivity(intent);
		}
	}

	private String selectedImagePath;

	// Path finder when select images from gallery
	public String getPath(Uri uri) {
		// Asks the provider for the file-system path column of the picked item.
		String[] projection = { MediaStore.Images.Media.DATA };
		// Only the first row of the result is read; a provider without it gives no path.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst())
			return null;
		// The index was already checked above, so this lookup does not throw here.
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		return cursor.getString(column_index);
	}

	// Handler to show progress dialog and alert dialog
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Each token maps to one dialog id. The tokens are distinct, so only one branch runs
			// per message.
			String signupmsg = (String) msg.obj;

			if (signupmsg.equals("CONNECT"))
				showDialog(Constants.CONNECT_DIALOG_ID);

			if (signupmsg.equals("INPUT_ID")) {
				showDialog(Constants.INPUT_ID_DIALG_ID);
				txtUserId.requestFocus();
			}

			if (signupmsg.equals("INPUT_PWD")) {
				showDialog(Constants.INPUT_PWD_DIALOG_ID);
				txtUserPwd.requestFocus();
			}

			if (signupmsg.equals("INPUT_CONF_PWD")) {
				showDialog(Constants.INPUT_CONF_PWD_DIALOG_ID);
				txtConfPwd.requestFocus();
			}

			if (signupmsg.equals("CORRECT_INPUT_CONF_PWD")) {
				showDialog(Constants.CORRECT_INPUT_CONF_PWD_DIALOG_ID);
				txtConfPwd.requestFocus();
			}

			if (signupmsg.equals("INPUT_NAME")) {
				showDialog(Constants.INPUT_NAME_DIALOG_ID);
				txtNickName.requestFocus();
			}

			if (signupmsg.equals("INPUT_MOBILE")) {
				showDialog(Constants.INPUT_MOBILE_NUMBER_DIALOG_ID);
				txtMobile.requestFocus();
			}

			if (signupmsg.equals("INPUT_CORRECT_ID")) {
				showDialog(Constants.CORRECT_INPUT_DIALOG_ID);
				txtUserId.requestFocus();
			}

			// Failure tokens remove the progress dialog first, so the spinner does not stay up
			// behind the alert.
			if (signupmsg.equals("CONNECT_FAIL")) {
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.CONNECT_FAIL_DIALOG_ID);
			}

			if (signupmsg.equals("CHECK_FAIL")) {
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.CHECK_FAIL_DIALOG_ID);
			}

			if (signupmsg.equals("OTHER_FAIL")) {
				removeDialog(Constants.CONNECT_DIALOG_ID);
				// Removing the cached alert first forces onCreateDialog to rebuild it with the
				// current msg.
				removeDialog(Constants.OTHER_FAIL_DIALOG_ID);
				showDialog(Constants.OTHER_FAIL_DIALOG_ID);
			}

			if (signupmsg.equals("PWD_CHANGE"))
				showDialog(Constants.PWD_CHANGE_DIALOG_ID);

			if (signupmsg.equals("FACEBOOK_FAIL")) {
				removeDialog(Constants.CONNECT_DIALOG_ID);
				showDialog(Constants.FACEBOOK_FAIL_DIALOG_ID);
			}
		}
	};
	
	@Override
	public void onLoginSuccess(String userName, String fbUserID,
			final String email, final String gender, String accessToken) {

		// Copied to a final so the Runnable can read it.
		final String name = userName;

		// runOnUiThread keeps the view updates on the UI thread, whichever thread delivers this
		// callback.
		runOnUiThread(new Runnable() {
			public void run() {

				txtUserId.setText(email);
				txtNickName.setText(name);

				// generate automatically password
				String randomPwd = Utils.getRandomNumberString();

				txtUserPwd.setText(randomPwd);
				txtConfPwd.setText(randomPwd);

				// Fills Constants directly, without going through chkLoginInfo. The mobile number
				// is left empty, and gender maps to 0 only when the string is exactly "Male".
				Constants.USER_ID = email;
				Constants.CUSTOMER_ID = UUID
						.randomUUID().toString();
				Constants.USER_PASSWORD = randomPwd;
				Constants.USER_FIRST_NAME = name;
				Constants.USER_GENDER = gender.equals("Male") ? 0 : 1;
				Constants.USER_DOB_DATE = txtDOB.getText().toString();
				Constants.USER_MOBILE_NUMBER = "";
				Constants.USER_PHOTO_PATH = _sel_path;

				signup(true);
			}
		});
	}

	@Override
	public void onLoginFailed() {
		// Posts FACEBOOK_FAIL, whose alert reports that there is no internet connection.
		Message FACEBOOK_FAIL_MESSAGE = new Message();
		FACEBOOK_FAIL_MESSAGE.obj = "FACEBOOK_FAIL";
		handler.sendMessage(FACEBOOK_FAIL_MESSAGE);
	}

	/**
	 * Logout events need no action on this screen.
	 */
	@Override
	public void onLogoutSuccess() {
	}

	@Override
	public void onLogoutFailed() {
	}

	/**
	 * A new manager is built on each tap and given this activity. Its result comes back through
	 * onLoginSuccess or onLoginFailed.
	 */
	private void signupFacebook() {
		FacebookLoginManager manager = new FacebookLoginManager();
		manager.init(this, Constants.FACEBOOK_APP_ID, this);
		manager.loginToFacebook(true);
	}
}
