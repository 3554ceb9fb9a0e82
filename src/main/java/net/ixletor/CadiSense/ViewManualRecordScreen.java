/*
 * Shows one manually entered record from the record selected in RecordViewScreen, with its photo
 * and any non-zero weight, height, head circumference and temperature, and can post a summary of
 * it to Facebook. onCreate binds views, initInfo fills them and initListener wires the photo and
 * buttons before the static instance is published. Posting runs in steps. The share button builds
 * the text into the msg field and calls uploadFacebook. The login manager then answers through
 * onLoginSuccess or onLoginFailed, and the post result arrives in ImageUploadListener. Results
 * reach the main thread through the handler or runOnUiThread before dialogs or toasts are shown.
 */
package net.ixletor.CadiSense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Entity.Record;
import net.ixletor.Facebook.AsyncFacebookRunner;
import net.ixletor.Facebook.BaseRequestListener;
import net.ixletor.Facebook.FacebookError;
import net.ixletor.Facebook.FacebookLoginManager;
import net.ixletor.Facebook.Util;
import net.ixletor.HttpClient.CSHttpRequester;
import net.ixletor.HttpClient.CSHttpResponse;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewManualRecordScreen extends NavigationActivity implements CSHttpRequester, FacebookLoginManager.FBLoginDialogListener 
{
	public static ViewManualRecordScreen instance = null;
    private TextView txtTitle = null;
	private TextView txtDescription = null;
	private TextView txtBirthday = null;
	
	private TextView txtWeight = null;
	private TextView txtHeight = null;
	private TextView txtCircum = null;
	private TextView txtTemperature   = null;

	private ImageView imgPhoto = null;
	private ImageView imgWeight = null;
	private ImageView imgHeight = null;
	private ImageView imgCircum = null;
	private ImageView imgTemperature = null;

	private Button btnFace = null;
	private Button btnDone = null;
	private Button btnCancel = null;
	
	/**
	 * Set only when the record has a photo; onLoginSuccess treats an empty value as a text-only
	 * post instead of a photo upload.
	 */
	private String imagePath = "";
	
	private AsyncFacebookRunner mAsyncRunner;
	private FacebookLoginManager fbLoginManager = null;
	
	/**
	 * Post text built by the share button and read later in onLoginSuccess, which runs after login
	 * and so cannot take it as an argument.
	 */
	private String msg = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.viewmanualrecord);
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);
        
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);
        txtWeight = (TextView) findViewById(R.id.txtWeight);
        txtHeight = (TextView) findViewById(R.id.txtHeight);
        txtCircum = (TextView) findViewById(R.id.txtCircum);
        txtTemperature = (TextView) findViewById(R.id.txtTemperature);
        
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        // MATRIX scaling draws the bitmap through the view's image matrix instead of fitting it to
        // the view bounds.
        imgPhoto.setScaleType(ImageView.ScaleType.MATRIX);
        
        imgWeight = (ImageView) findViewById(R.id.imgWeight);
        imgHeight = (ImageView) findViewById(R.id.imgHeight);
        imgCircum = (ImageView) findViewById(R.id.imgCircum);
        imgTemperature = (ImageView) findViewById(R.id.imgTemperature);
        
        btnFace = (Button) findViewById(R.id.btnFace);
        btnDone = (Button) findViewById(R.id.btnDone);
        btnCancel = (Button) findViewById(R.id.btnCancel);       
                 
        initInfo();
        initListener();
        
        instance = this;
    }
    public void initInfo()
    {    	
        // Read through RecordViewScreen's static fields, so that screen must already hold a
        // selected record.
        Record record = RecordViewScreen.instance.selRecord;
        txtTitle.setText(record.getDescription().split("\n")[0]);
        txtDescription.setText(record.getDescription());
        txtDescription.setEnabled(false);
                       
        String dob = record.getKid().getDob();
        long dobInTimeStamp = Utils.getTimeStampFromFixDateStr(dob);
        // Age is measured from the birth date to the record's own day, not to today, and is shown
        // as that difference "as of" the formatted birth date.
        String diffDateString = Utils.calcDateDiff(dobInTimeStamp, record.getDay());
        txtBirthday.setText( String.format("%s as of %s", 
        		diffDateString,
        		Utils.getDateStrFromGMTDate(dob)));
        
		// A non-empty photo path is decoded at a size bounded by the screen's width and height;
		// with no photo the image view is removed from the layout.
		if(!record.getPhoto().equals(""))			
		{
			Display display = getWindowManager().getDefaultDisplay(); 
	        float screenWidth = display.getWidth();
	        float screenHeight = display.getHeight();
			imagePath = record.getPhoto();
			imgPhoto.setImageBitmap(Utils.getRecordBitmapByPath(record.getPhoto(), screenWidth, screenHeight));
		}
		else imgPhoto.setVisibility(View.GONE);  
        
        // Each measurement is shown to one decimal, e.g. a weight of 3.456 becomes "3.5kg".
        txtWeight.setText(String.format("%.1fkg", record.getWeight()));
        txtHeight.setText(String.format("%.1fcm", record.getHeight()));
        txtCircum.setText(String.format("%.1fcm", record.getCircum()));
        
        
        double temperature = record.getTemperature();
        // Above zero the text is red over the threshold, else black, and shows the converted value
        // unless it reaches TEMPER_MAX_VALUE ("Hi"); zero gives "-.-"; below zero gives "Lo" in
        // cyan. For example, a converted 37.25 shows as 37.3 plus the unit suffix.
        if(temperature>0)
        {
        	if(temperature>Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD) txtTemperature.setTextColor(Color.RED); 
        	else txtTemperature.setTextColor(Color.BLACK); 
        	
        	if(temperature<Constants.TEMPER_MAX_VALUE) 
        	{
        		String temperature1 = String.format("%.1f%s",Utils.convertTemperature(temperature, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT==0?"\u02daC":"\u02daF");
        		txtTemperature.setText(temperature1);
        	}
        	else txtTemperature.setText("Hi");
        }
        else if(temperature==0)
        {
        	txtTemperature.setTextColor(Color.BLACK); 
        	txtTemperature.setText("-.-");
        }
        else {txtTemperature.setTextColor(Color.CYAN); txtTemperature.setText("Lo");}
        
        // A zero measurement hides both its icon and its text, so a zero temperature ends up
        // hidden even though "-.-" was set above.
        if(record.getWeight()==0) {imgWeight.setVisibility(View.GONE); txtWeight.setVisibility(View.GONE); } 
        if(record.getHeight()==0) {imgHeight.setVisibility(View.GONE); txtHeight.setVisibility(View.GONE); }
        if(record.getCircum()==0) {imgCircum.setVisibility(View.GONE); txtCircum.setVisibility(View.GONE); }
        if(record.getTemperature()==0) {imgTemperature.setVisibility(View.GONE); txtTemperature.setVisibility(View.GONE); }
        
    }   
    /**
     * Built with the activity on the main thread, so handleMessage runs there, where dialogs must
     * be shown; onLoginFailed posts to it.
     */
    private Handler handler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) {
	        
        	// Messages carry a String tag in obj. Only "FACEBOOK_FAIL" is acted on: it swaps the
        	// connecting dialog for the failure dialog. Other tags are ignored.
        	String msgType = (String)msg.obj;
	        if(msgType.equals("FACEBOOK_FAIL"))
	        {
	        	removeDialog(Constants.CONNECT_DIALOG_ID);
	        	showDialog(Constants.FACEBOOK_FAIL_DIALOG_ID);
	        }
	    }
	};
    
    public void initListener()
    {
    	imgPhoto.setOnClickListener(new View.OnClickListener()
        {
    		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE) ;

    		@Override
    		public void onClick(View v) 
    		{
    			vibrator.vibrate(50);
	        	
    			// The zoom screen is started with no extras.
    			Intent intent = new Intent(ViewManualRecordScreen.this, ImageZoomActivity.class);
    			ViewManualRecordScreen.this.startActivity(intent);
    		}
    	});
    	//btnFace
    	btnFace.setOnClickListener(new Button.OnClickListener()
        {
    		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE) ;

    		@Override
    		public void onClick(View v) 
    		{
    			vibrator.vibrate(50);

    			Record record = RecordViewScreen.instance.selRecord;
    			String msg = "";
    			// The text starts with the summary if non-empty, else the kid's name plus "'s
    			// Manual Record", and each positive measurement adds a line. For example, an empty
    			// summary with only a weight of 3.2 gives the name line then "Weight : 3.2Kg"; the
    			// temperature line has no trailing newline.
    			String summary = txtDescription.getText().toString();
    			if(!summary.equals("")) msg = String.format("%s\n", summary);
    			else msg = String.format("%s's Manual Record\n", record.getKid().getName());
    			
    			if(record.getWeight()>0) msg = String.format("%sWeight : %.1fKg\n", msg, record.getWeight());
    			if(record.getHeight()>0) msg = String.format("%sHeight : %.1fcm\n", msg, record.getHeight());
    			if(record.getCircum()>0) msg = String.format("%sHead Circumance : %.1fcm\n", msg, record.getCircum());
    			if(record.getTemperature()>0) msg = String.format("%sTemperature: %.1f%s", msg, Utils.convertTemperature(record.getTemperature(), Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT==0?"\u02daC":"\u02daF");
    			
    			// The local msg shadows the field, so it is copied back here for onLoginSuccess to
    			// read.
    			ViewManualRecordScreen.this.msg = msg;
    			
    			uploadFacebook();
    		}
    	});
    	btnDone.setOnClickListener(new Button.OnClickListener()
        {
    		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE) ;

    		@Override
    		public void onClick(View v) 
    		{
    			vibrator.vibrate(50);

    			Intent intent = new Intent(ViewManualRecordScreen.this, EditManualRecordScreen.class);
    			
    			ViewManualRecordScreen.this.startActivity(intent);
    		}
    	});
     // btnCancel
    	btnCancel.setOnClickListener(new Button.OnClickListener()
        {
    		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE) ;

    		@Override
    		public void onClick(View v) 
    		{
    			vibrator.vibrate(50);

    			Intent intent = new Intent(ViewManualRecordScreen.this, RecordViewScreen.class);
    			// These flags ask Android to reuse an existing RecordViewScreen and clear what is
    			// above it; the intent is handed to goNextHistory rather than started here.
    			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			ViewManualRecordScreen.this.goNextHistory("RecordViewScreen", intent);
    			
    		}
    	});
       
    }
    
    @Override
    public void onBackPressed(){
		// Requires this screen to be hosted in a NavigationGroupActivity; any other parent fails
		// the cast.
		NavigationGroupActivity parentActivity = (NavigationGroupActivity)getParent();
		parentActivity.back();
	}
 
    /**
     * Required by CSHttpRequester; this class issues no requests through it, so the callback does
     * nothing.
     */
    @Override
    public void callback(CSHttpResponse req) 
    {
	}
    
    private void uploadFacebook()
	{
		// A new login manager is made for each share. It is initialised with the parent activity
		// hosting this screen and reports back through the FBLoginDialogListener methods below.
		fbLoginManager = new FacebookLoginManager();
		fbLoginManager.init(this.getParent(), Constants.FACEBOOK_APP_ID, this);
		fbLoginManager.loginToFacebook(false);
	
	}

	@Override
	public void onLoginSuccess(String userName, String fbUserID, String email, String gender, String accessToken) 
	{
		// The toast is queued with runOnUiThread so it runs on the main thread whichever thread
		// calls onLoginSuccess.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				showStartToast();
			}});
		
		// Blocks the calling thread for one second after queueing the start toast, before the post
		// is sent.
		SystemClock.sleep(1000);
		
		mAsyncRunner = new AsyncFacebookRunner(fbLoginManager.mFacebook);

		Bundle params = new Bundle();
		// Without a photo the text is posted to the user's feed; with one, a photos.upload call
		// carries it as the caption and the image as PNG bytes.
		if(imagePath.equals(""))
		{
			params.putString("message", msg);
			mAsyncRunner.request("me/feed", params, "POST", new ImageUploadListener());
		}
		else
		{
			/* make the API call */
			params.putString("method", "photos.upload");
			params.putString("caption", msg);
			
			try {
				// If opening the file throws, the catch below only logs it, and the request is
				// still sent with the caption but no picture.
				File imagefile = new File(imagePath);
				// Fails early if the image file is missing
				new FileInputStream(imagefile).close();

				Display display = getWindowManager().getDefaultDisplay(); 
		        float screenWidth = display.getWidth();
		        float screenHeight = display.getHeight();
				Bitmap targetImage = Utils.getRecordBitmapByPath(imagePath, screenWidth, screenHeight);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 does not change the bytes.
				targetImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] data = baos.toByteArray();
				params.putByteArray("picture", data);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        mAsyncRunner.request(null, params, "POST", new ImageUploadListener());
		}
        
	}
	@Override
	public void onLoginFailed() 
	{
		// Going through the handler moves the dialog work to the main thread, whatever thread the
		// login manager calls this from.
		Message FACEBOOK_FAIL_MESSAGE = new Message();
        FACEBOOK_FAIL_MESSAGE.obj = "FACEBOOK_FAIL";
        handler.sendMessage(FACEBOOK_FAIL_MESSAGE);
	}
	@Override
    protected Dialog onCreateDialog(int id) 
	{
        AlertDialog dialog;
        
        // Only the failure ID builds a dialog, and any other ID returns null; the OK listener is
        // empty because an AlertDialog button already dismisses it.
        switch(id) 
        {
        	case Constants.FACEBOOK_FAIL_DIALOG_ID:
        		dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.msg_no_internet_connection)
					
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
					{
					    public void onClick(DialogInterface dialog, int whichButton) {
					    }
				})
				.create();
        		break;
        	default:
        		dialog = null;
        }
        return dialog;
    }
	@Override
	public void onLogoutSuccess() {
		
	}
	@Override
	public void onLogoutFailed() {
		
	}

    public class ImageUploadListener extends BaseRequestListener{

		@Override
		public void onComplete(String response) {
			try {
				// Success requires a "src" key in the response JSON. getString throws
				// JSONException when the key is missing, and that path shows the failure toast, as
				// does a FacebookError from parsing.
				JSONObject json = Util.parseJson(response);
				json.getString("src");
				
				// Posted with runOnUiThread so the toast runs on the main thread whichever thread
				// delivers onComplete.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showSuccessToast();
					}});
				
			} catch (JSONException e) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showFailToast();
					}});
			} catch (FacebookError e) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showFailToast();	
					}});
			}
		}
	}
    
    /**
     * Each toast helper plays the default notification sound before its text; this one is shown
     * when posting begins, right after login.
     */
    private void showStartToast(){
    	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
    	r.play();

    	Toast.makeText(this, "Record successfully post to Facebook.", Toast.LENGTH_SHORT).show();
    }
    private void showSuccessToast(){
    	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
    	r.play();

    	Toast.makeText(this, "Record successfully post to Facebook.", Toast.LENGTH_SHORT).show();
    }
    private void showFailToast(){
    	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
    	r.play();

    	Toast.makeText(this, "Failed to post record to Facebook.", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected void onDestroy() {
       super.onDestroy();
       // Detaches the photo view's background drawable callback before teardown; System.gc below
       // is only a hint to the runtime.
       unbindDrawables(findViewById(R.id.imgPhoto));
       System.gc();
    }
    /**
     * Recursively clears background drawable callbacks in a view tree and empties each ViewGroup;
     * a plain view such as the photo ImageView only has its own background handled.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
        view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
        }
        ((ViewGroup) view).removeAllViews();
        }
    }
    
}
