/*
 * Shows the signed-in user's profile, read from static fields of Constants, and lets the user edit
 * it and send it to the server. The screen opens read-only. The first press of Done unlocks the
 * fields, and later presses validate the input and send it through CSHttpClient. The result comes
 * back in callback(): on success it copies the sent profile into Constants, saves it through
 * DatabaseUtil and closes the screen. The gender and photo taps share one context-menu path, and
 * menu_type tells it which menu to build and how to handle a pick. The camera, the gallery and
 * onActivityResult pass the chosen image through _temp_path and _sel_path.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Profile;
import net.ixletor.HttpClient.CSHttpClient;
import net.ixletor.HttpClient.CSHttpRequest;
import net.ixletor.HttpClient.CSHttpRequester;
import net.ixletor.HttpClient.CSHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing CSHttpRequester lets the request built in updateProfile hand its response back to
 * this activity's callback().
 */
public class EditAccountScreen extends Activity implements CSHttpRequester {
	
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
	 * Only used in onCreate to seed the date-of-birth fields with today's date.
	 */
	private Calendar c = null;
	
	/**
	 * The month is zero-based, as in Calendar.MONTH and DatePickerDialog, and setDOB uses it
	 * directly as an index into Constants.APP_MONTHS.
	 */
	private int dob_year, dob_month, dob_day;
	
	/**
	 * Set to true once an image has been captured or picked, in onPhotoTaken.
	 */
	protected boolean _taken;
	
	private static final int TAKEN_PICTURE = 0;
	private static final int SELECT_PICTURE = 1;
	/**
	 * -1 is the value of the platform's Activity.RESULT_OK, so onActivityResult compares against
	 * the same code the camera and gallery return.
	 */
	public static int RESULT_OK = -1;
	
	/**
	 * The file the camera is told to write to, set in startCameraActivity and read back when the
	 * capture result arrives.
	 */
	private String _temp_path = "";
	/**
	 * Starts as the current photo, so saving without picking a new image sends the existing path
	 * in the profile.
	 */
	private String _sel_path = Constants.USER_PHOTO_PATH;
	
	/**
	 * Must be set before showContextMenu(), because both onCreateContextMenu and
	 * onContextItemSelected branch on it.
	 */
	private int menu_type = 0; // 0:gender, 1:photo
	/**
	 * Set to 1 by the first Done press, and it never goes back to 0 while the screen is open.
	 */
	private int action_type = 0; // 0:edit, 1:update
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Created on the first update and reused after that; callback() reads the sent profile back
	 * from it.
	 */
	private CSHttpRequest request = null;
	private CSHttpClient httpClient = null;
	
	private String selectedImagePath;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editaccount);
		
		txtUserId = (TextView) findViewById(R.id.txtUserId);
		txtUserPwd = (TextView) findViewById(R.id.txtUserPwd);
		txtConfPwd = (TextView) findViewById(R.id.txtConfPwd);
		txtNickName = (TextView) findViewById(R.id.txtNickName);
		txtMobile = (TextView) findViewById(R.id.txtMobile);
		
		txtGender = (TextView) findViewById(R.id.txtGender);
		txtDOB = (TextView) findViewById(R.id.txtDOB);
		
		btnPhoto = (ImageView) findViewById(R.id.btnPhoto);
		btnPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		c = Calendar.getInstance();
		
		dob_year = c.get(Calendar.YEAR);
		dob_month = c.get(Calendar.MONTH);
		dob_day = c.get(Calendar.DAY_OF_MONTH);
		
		// Runs after the views are found and before the listeners are attached, so the fields are
		// filled and disabled before any tap can reach them.
		initInfo();
		// The camera may answer a new instance of this screen (after a rotation, or when the
		// system reclaimed it), so the path it writes to comes back from the saved state.
		if (savedInstanceState != null)
			_temp_path = savedInstanceState.getString("temp_path", "");
		initListener();
	}
	
	/**
	 * Gender 0 shows "Male" and any other value shows "Female". The photo is decoded at 82 by 82
	 * only when a stored path exists.
	 */
	private void initInfo() {
		txtUserId.setText(Constants.USER_ID);
		txtUserPwd.setText(Constants.USER_PASSWORD);
		txtConfPwd.setText(Constants.USER_PASSWORD);
		txtNickName.setText(Constants.USER_FIRST_NAME);
		txtMobile.setText(Constants.USER_MOBILE_NUMBER);
		txtGender.setText((Constants.USER_GENDER == 0)?"Male":"Female");
		txtDOB.setText(Constants.USER_DOB_DATE);
		
		// The id field is never re-enabled by the Done handler, so it stays fixed even in edit
		// mode.
		txtUserId.setEnabled(false);
		txtUserPwd.setEnabled(false);
		txtConfPwd.setEnabled(false);
		txtNickName.setEnabled(false);
		txtMobile.setEnabled(false);
		txtGender.setEnabled(false);
		txtDOB.setEnabled(false);
		
		if (!Constants.USER_PHOTO_PATH.equals("")) {
			btnPhoto.setImageBitmap(Utils.getBitmapByPath(Constants.USER_PHOTO_PATH, 82, 82));
		}
		btnPhoto.setEnabled(false);
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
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
	}
	
	/**
	 * With the gender menu, whatever item title is picked becomes the gender text. With the photo
	 * menu, "Cancel" matches neither branch and does nothing. Returning true marks the pick as
	 * handled.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		
		if (menu_type == 0) {
			String st_gender = item.getTitle().toString();
			
			setGender(st_gender);
		} else {
			String st_choose = item.getTitle().toString();
			
			if (st_choose.equals("Take Photo or Video")) {
				startCameraActivity();
			} else if (st_choose.equals("Choose From Library")) {
				startChooserActivity();
			}			
		}
		
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case Constants.CONNECT_DIALOG_ID:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getText(R.string.msg_connecting).toString());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Back cancels the running request only when a client exists. Otherwise it
					// returns false and the dialog's normal cancel handles the key.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (httpClient != null) {
							httpClient.cancelRequest();
							
							removeDialog(Constants.CONNECT_DIALOG_ID);
							return true;
						}
					}
					return false;
				}
			});
			
			dialog = progressDialog;
			break;
		case Constants.CONNECT_FAIL_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_connect_failed)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Constants.CHECK_FAIL_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_chk_fail)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Constants.INPUT_ID_DIALG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_input_id)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Constants.INPUT_PWD_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_input_pwd)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Constants.CORRECT_INPUT_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_input_format_id)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Constants.INPUT_CONF_PWD_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_input_conf_pwd)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Constants.CORRECT_INPUT_CONF_PWD_DIALOG_ID:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_correct_input_conf_pwd)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Constants.DATE_DIALOG_ID:
			// The picker starts at the dob values that are current when it is first built. Later
			// openings reuse the same dialog object.
			dialog = new DatePickerDialog(EditAccountScreen
					.this, mDateSetListener, dob_year, dob_month,
					dob_day);
			break;
		default:
			dialog = null;
		}
		
		return dialog;
	}

	/**
	 * Results other than RESULT_OK are ignored. Any request code other than SELECT_PICTURE is
	 * treated as a camera capture, and the image is read from _temp_path.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri);
				// getPath returns null when the chosen URI has no readable file path, and then the
				// photo stays unchanged.
				if (selectedImagePath != null)
					onPhotoTaken(selectedImagePath);
				
			} else {
				onPhotoTaken(_temp_path);
				
			}
		}
	}
	
	public void initListener() {
		// Done has two phases driven by action_type. The first press enables the editable fields
		// and relabels the button Save, and every later press runs update().
		btnDone.setOnClickListener(new View.OnClickListener() {
			private Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			@Override
			public void onClick(View arg0) {
				vibrator.vibrate(50);				
				
				if (action_type == 0) {
					action_type = 1;

					txtUserPwd.setEnabled(true);
					txtConfPwd.setEnabled(true);
					txtNickName.setEnabled(true);
					txtMobile.setEnabled(true);
					txtGender.setEnabled(true);
					txtDOB.setEnabled(true);
					btnPhoto.setEnabled(true);
					
					btnDone.setText(R.string.action_save);
				} else {
					update();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			private Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			@Override
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				// Closes without saving, so Constants and the database keep their previous values.
				finish();
			}
		});
		
		txtGender.setOnClickListener(new View.OnClickListener() {
			private Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			@Override
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				
				menu_type = 0;
				// Registering this activity as the menu listener on each tap makes
				// showContextMenu() build its menu with the menu_type that was just set.
				arg0.setOnCreateContextMenuListener(EditAccountScreen.this);
				arg0.showContextMenu();
			}
		});
		
		txtDOB.setOnClickListener(new View.OnClickListener() {
			private Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			@Override
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				showDialog(Constants.DATE_DIALOG_ID);
			}
		});
		
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			private Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			@Override
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				
				menu_type = 1;
				arg0.setOnCreateContextMenuListener(EditAccountScreen.this);
				arg0.showContextMenu();
			}
		});
	}

	private void setGender(String aGender) {
		txtGender.setText(aGender);
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dob_year = year;
			dob_month = monthOfYear;
			dob_day = dayOfMonth;
			
			// Only the label changes here. The new date reaches the profile when update() reads
			// txtDOB.
			setDOB();
		};
	};
	
	private void setDOB() {
		// For example, year 1990, month index 4 and day 7 give "7 ", then APP_MONTHS[4], then "
		// 1990".
		txtDOB.setText(new StringBuilder().append(dob_day).append(" ").append(Constants.APP_MONTHS[dob_month]).append(" ").append(dob_year));
	}
	
	protected void startCameraActivity() {
		// The file name includes the current time in milliseconds, so each capture gets its own
		// file in the app's photo directory.
		_temp_path = String.format("%s/capture_%d.jpg", Utils.getPhotoPath(getApplicationContext()), System.currentTimeMillis());
		
		File file = new File(_temp_path);
		Uri outputFileUri = Uri.fromFile(file);
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to that file, which is why the camera
		// result intent is not read in onActivityResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		
		startActivityForResult(intent, TAKEN_PICTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so that a recreated instance can still find the capture file when the camera result
		// arrives; onCreate restores it.
		outState.putString("temp_path", _temp_path);
	}

	protected void startChooserActivity() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser lets the user pick any app that returns an image. The result arrives under
		// SELECT_PICTURE with a content URI.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}
	
	protected void onPhotoTaken(String aPath) {
		_taken = true;
		_sel_path = aPath;
		
		// The preview uses the same 82 by 82 decode as initInfo. The file at aPath is only read
		// here; it is stored in the profile when the user saves.
		btnPhoto.setImageBitmap(Utils.getBitmapByPath(_sel_path, 82, 82));
	}
	
	/**
	 * The checks run in order, and the first failure shows its dialog and focuses that field. For
	 * example, passwords "abc" and "abd" report the mismatch before the "@" check on the id. The
	 * nickname, mobile number and date of birth are not checked and may be empty. Any gender text
	 * other than "Male" maps to 1.
	 */
	private void update() {
			String userId = txtUserId.getText().toString().trim();
			String userPwd = txtUserPwd.getText().toString().trim();
			String confPwd = txtConfPwd.getText().toString().trim();
			String nickName = txtNickName.getText().toString().trim();
			String mobile = txtMobile.getText().toString().trim();
			String dob = txtDOB.getText().toString().trim();
			String st_gender = txtGender.getText().toString().trim();
			
			int gender_index = 0;

			if (st_gender.equals("Male")) {
				gender_index = 0;
			} else {
				gender_index = 1;
			}
			
			if (userId.equals("")) {
				showDialog(Constants.INPUT_ID_DIALG_ID);
				txtUserId.requestFocus();
			} else if (userPwd.equals("")) {
				showDialog(Constants.INPUT_PWD_DIALOG_ID);
				txtUserPwd.requestFocus();
			} else if (confPwd.equals("")) {
				showDialog(Constants.INPUT_CONF_PWD_DIALOG_ID);
				txtConfPwd.requestFocus();
			} else if (!userPwd.equals(confPwd)) {
				showDialog(Constants.CORRECT_INPUT_CONF_PWD_DIALOG_ID);
				txtConfPwd.requestFocus();
			} else if (!userId.contains("@")) {
				showDialog(Constants.CORRECT_INPUT_DIALOG_ID);
				txtUserId.requestFocus();
			} else {
				Profile _p = new Profile();
				_p.setId(userId);
				_p.setName(nickName);
				_p.setPassword(userPwd);
				_p.setGender(gender_index);
				_p.setDob(dob);
				_p.setMobile(mobile);
				_p.setPhoto(_sel_path);
				
				updateProfile(_p);
			}
	}
	
	@Override
	public void callback(CSHttpResponse res) {
		String resultStr = null;
		int status = res.getStatus();
		
		byte[] responseData;
		
		switch(status) {
		// Statuses 0 to 2 only dismiss the progress dialog, and only status 3 carries a body to
		// parse.
		case 0:
			removeDialog(Constants.CONNECT_DIALOG_ID);
			break;
		case 1:
			removeDialog(Constants.CONNECT_DIALOG_ID);
			break;
		case 2:
			removeDialog(Constants.CONNECT_DIALOG_ID);
			break;
		case 3:
			
			if (res.isMemoryData()) {
				responseData = res.getResultData();
				
				if (responseData != null) {
					try {
						resultStr = new String(responseData, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					// A response body of the text "null" is treated as no answer, and the dialog
					// is simply dismissed.
					if (resultStr.equals("null")) {
						removeDialog(Constants.CONNECT_DIALOG_ID);
						return ;
					}
					
					JSONObject obj = null;
					int state = 0;
					
					try {
						obj = new JSONObject(resultStr);
						state = Utils.getJSONIntValue(obj, "Status", 0);
					} catch (JSONException e) {
						e.printStackTrace();
						removeDialog(Constants.CONNECT_DIALOG_ID);
						return ;
					}
					
					// On success the values come from the profile that was sent, not from the
					// response, and the photo path comes from _sel_path. They are then saved to
					// the database, and the screen finishes.
					if (state == 0) {
						Profile _pro = request.getProfile();
						
						Constants.USER_ID = _pro.getId();
						Constants.USER_PASSWORD = _pro.getPassword();
						Constants.USER_FIRST_NAME = _pro.getName();
						Constants.USER_GENDER = _pro.getGender();
						Constants.USER_DOB_DATE = _pro.getDob();
						Constants.USER_MOBILE_NUMBER = _pro.getMobile();
						Constants.USER_PHOTO_PATH = _sel_path;
						
						DatabaseUtil.updateUserSetting();
						
						sucessUpdate();
					} else if (state == -1) {
						removeDialog(Constants.CONNECT_DIALOG_ID);
					}
					
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any earlier client is destroyed before a new one is made. The request object and its URL are
	 * built only once, and later calls reuse them with the new profile. The type and the static
	 * REQUEST_TYPE are set before the client receives the request.
	 */
	public void updateProfile(Profile aProfile) {
		String baseURL = String.format("%s%s", "https://api.example/CadiSenseApi/api", "/customer/update");
		String param = String.format("?apikey=%s", "YOUR_API_KEY");
		
		if (httpClient != null) {
			httpClient.destroy();
			httpClient = null;
		}
		if (request == null)
			request = new CSHttpRequest(String.format("%s%s", baseURL, param), this);
		
		httpClient = new CSHttpClient();

		request.setType(2);
		request.setProfile(aProfile);
		
		CSHttpRequest.REQUEST_TYPE = Constants.REQUEST_UPDATE_PROFIE;
		// If the client refuses the request, the check-failure dialog is shown. Otherwise the
		// progress dialog stays up until callback() or the Back key removes it.
		if (!httpClient.receiveRequest(request)) {
			showDialog(Constants.CHECK_FAIL_DIALOG_ID);
		} else {
			showDialog(Constants.CONNECT_DIALOG_ID);
		}
	}
	
	private void sucessUpdate() {
		finish();
	}
	
	/**
	 * Looks up the file-system path column for a picked image. It returns null when the query
	 * gives no cursor, the column is missing, or there are no rows. managedQuery lets the activity
	 * manage the cursor's lifecycle.
	 */
	public String getPath(Uri uri) {
		String[] projection = {
			MediaStore.Images.Media.DATA
		};
		
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst())
			return null;
		
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		
		return cursor.getString(column_index);
	}
}
