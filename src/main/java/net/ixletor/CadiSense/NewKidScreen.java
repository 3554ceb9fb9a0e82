/*
 * Android screen that collects a child's name, certificate number, gender, date of birth and an
 * optional photo, then builds a Kid and opens KidReminderScreen. Gender and photo source share one
 * context menu whose items depend on menu_type, which the tapped view sets just before the menu
 * opens. The date picker writes into the dob fields and setDOB redraws the label. A camera or
 * gallery photo comes back through onActivityResult to onPhotoTaken, which records its path. The
 * Next button validates through chkKidInfo and leaves the result in the static kid field for the
 * next screen.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Entity.Kid;

public class NewKidScreen extends Activity {

	/**
	 * Holds the same value as the platform's Activity.RESULT_OK (-1); onActivityResult compares
	 * result codes against this field, so changing it changes which results are accepted.
	 */
	public static int RESULT_OK = -1;
	
	/**
	 * Set to true by onPhotoTaken once any photo, camera or gallery, is shown.
	 */
	protected boolean _taken;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult treats any code other than
	 * SELECT_PICTURE as a camera result.
	 */
	private static final int TAKEN_PICTURE = 0;	
	private static final int SELECT_PICTURE = 1;
	private String selectedImagePath;
	
	private TextView txtName = null;
	private TextView txtCertNo = null;
	private TextView txtGender = null;
	private TextView txtDOB = null;
	private ImageView btnPhoto = null;
	private Button btnNext = null;
	private Button btnCancel = null;	
	
	/**
	 * Month is zero-based, as Calendar.MONTH and DatePicker give it, and setDOB uses it directly
	 * as an index into APP_MONTHS.
	 */
	private int dob_year;
	private int dob_month;
	private int dob_day;
	private Calendar c = null;
	
	/**
	 * File the camera is told to write into; it must outlive the activity, so onSaveInstanceState
	 * stores it.
	 */
	private String _temp_path = "";
	/**
	 * Path of the photo on display; stays empty when none was picked, and chkKidInfo passes it to
	 * the Kid as is.
	 */
	private String _sel_path = "";
	
	/**
	 * 0 selects the gender menu, 1 the photo menu; both menu callbacks read it, so it must be set
	 * before showContextMenu.
	 */
	private int menu_type = 0;
	
	/**
	 * Set by the Next button: null after a failed check, otherwise the Kid that KidReminderScreen
	 * is opened to continue with.
	 */
	public static Kid kid = null;
	
	public static NewKidScreen instance = null;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newkid);
        
        txtName = (TextView) findViewById(R.id.txtName);
        txtCertNo = (TextView) findViewById(R.id.txtCertNo);
        txtGender = (TextView) findViewById(R.id.txtGender);
        txtDOB = (TextView) findViewById(R.id.txtDOB);

        txtGender = (TextView) findViewById(R.id.txtGender);        
        // Female is the default; chkKidInfo maps any text other than "Male" to gender 1.
        setGender("Female");
        
        // Date of birth starts as today's date.
        c = Calendar.getInstance();
        dob_year = c.get(Calendar.YEAR);
        dob_month = c.get(Calendar.MONTH);
        dob_day = c.get(Calendar.DAY_OF_MONTH);
        setDOB();
        
        btnPhoto = (ImageView) findViewById(R.id.btnPhoto);
        btnPhoto.setScaleType(ScaleType.FIT_XY);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        
        instance = this;
        
        // The camera may answer a new instance of this screen (after a rotation, or when the
        // system reclaimed it), so the path it writes to comes back from the saved state.
        if (savedInstanceState != null)
        	_temp_path = savedInstanceState.getString("temp_path", "");
        
        initListener();
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                dob_year = year;
                dob_month = monthOfYear;
                dob_day = dayOfMonth;
                setDOB();
            }
        };
        
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// Item titles are also the values: gender titles go straight into the label, and photo
    	// titles are matched by text in onContextItemSelected, so renaming one means changing both
    	// places.
    	if( this.menu_type == 0 )
    	{
    		 menu.setHeaderTitle("Select Gender");
		     menu.add("Male");
		     menu.add("Female");
    	} else if( this.menu_type == 1 )
    	{
    		menu.setHeaderTitle("Select Photo");
		    menu.add("Take Photo or Video");
		    menu.add("Choose From Library");
		    menu.add("Cancel");
    	}
    }
        
    public boolean onContextItemSelected(MenuItem item) {
    	if( this.menu_type == 0 )
    	{
    		// The chosen title becomes the label text that chkKidInfo later compares with "Male".
    		setGender(item.getTitle().toString());
    	} else
		{
    		String title = item.getTitle().toString();
    		if( title.equals("Take Photo or Video") )
    			startCameraActivity();
    		else if( title.equals("Choose From Library") )
    			startChooserActivity();
		}
    	
        // Every item is reported as handled; "Cancel" matches neither branch and just closes the
        // menu.
        return true;
    }
    
    /**
     * Dialogs requested through showDialog are created on first request and then kept by the
     * activity, so the picker opens on the date current at its first display.
     */
    protected Dialog onCreateDialog(int id) {
    	
        Dialog dialog;

        switch(id) {
        case Constants.DATE_DIALOG_ID:	// Show calendar
            dialog = new DatePickerDialog(this,
                        mDateSetListener,
                        dob_year, dob_month, dob_day);
            break;
        case Constants.INPUT_KID_NAME_DIALG_ID: // Show alert for kid's name
            dialog = new AlertDialog.Builder(NewKidScreen.this)
                .setMessage(R.string.msg_input_kid_name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // The button only dismisses; chkKidInfo has already moved focus to the empty
                    // field.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
        	break;
        case Constants.INPUT_KID_CERTIFICATE_DIALOG_ID: // Show alert for Certificate Id
            dialog = new AlertDialog.Builder(NewKidScreen.this)
                .setMessage(R.string.msg_input_cetificate_id)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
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
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture leaves the current photo unchanged.
		if (resultCode == RESULT_OK) 
		{
			if (requestCode == SELECT_PICTURE) 
			{
		        Uri selectedImageUri = data.getData();
		        selectedImagePath = getPath(selectedImageUri);
		        // Without a file path the current photo stays.
		        if (selectedImagePath != null)
		        	this.onPhotoTaken(selectedImagePath);
			} else
				this.onPhotoTaken(_temp_path);
		}
    }
    
    public void initListener()
    {
    	btnNext.setOnClickListener(new OnClickListener() {	    	
			// Each listener fetches its own Vibrator when initListener runs and gives a 50 ms buzz
			// on every tap.
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    		public void onClick(View v) {
    			
    			vibrator.vibrate(50);
    			
    			// chkKidInfo returns null after showing an error dialog, so nothing opens and the
    			// static kid is cleared.
    			kid = chkKidInfo();
    			
    			if( kid != null)
    			{	
    				Intent myIntent = new Intent(NewKidScreen.this, KidReminderScreen.class); 
    				NewKidScreen.this.startActivity(myIntent);
    			}
			}
		});
    	
    	btnCancel.setOnClickListener(new OnClickListener() {	    	
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    		public void onClick(View v) {
    			
    			vibrator.vibrate(50);
    			NewKidScreen.this.finish();
    		}
    	});
    	
    	txtGender.setOnClickListener(new OnClickListener() {	    	
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    		public void onClick(View v) {
    			
    			vibrator.vibrate(50);
    			menu_type = 0;
				// The activity is registered as this view's menu creator just before showing, so
				// onCreateContextMenu builds the menu chosen by menu_type.
				v.setOnCreateContextMenuListener(NewKidScreen.this);
				v.showContextMenu();
    		}
    	});
    	
    	txtDOB.setOnClickListener(new OnClickListener() {	    	
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    		public void onClick(View v) {
    			
    			vibrator.vibrate(50);
				showDialog(Constants.DATE_DIALOG_ID);
    		}
    	});
    	
    	btnPhoto.setOnClickListener(new OnClickListener() {
    		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    		
    		public void onClick(View v) {
    			vibrator.vibrate(50);
    			menu_type = 1;
				v.setOnCreateContextMenuListener(NewKidScreen.this);
				v.showContextMenu();
			}
		});
    }
    
    private void setGender(String aGender)
    {
    	txtGender.setText(aGender);
    }
    
    private void setDOB()
    {
        // For example dob_day 5 and dob_month 2 give "5 ", then APP_MONTHS[2], a space and the
        // year.
        txtDOB.setText(new StringBuilder()
        		.append(dob_day).append(" ")
        		.append(Constants.APP_MONTHS[dob_month])
        		.append(" ").append(dob_year));
    }
    
    protected void startCameraActivity() 
	{
		// The millisecond timestamp gives each capture its own file name inside the folder from
		// Utils.getPhotoPath.
		this._temp_path = String.format("%s/capture_%d.jpg", Utils.getPhotoPath(this.getApplicationContext()), System.currentTimeMillis());
		//open the camera
	    File file = new File(_temp_path);
	    Uri outputFileUri = Uri.fromFile(file);
	
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri );
	
	    startActivityForResult( intent, TAKEN_PICTURE );
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The key must match the one onCreate reads when the activity is recreated.
    	outState.putString("temp_path", _temp_path);
    }
    
    protected void startChooserActivity()
    {
    	Intent intent = new Intent();
		// Show only images, no videos or anything else
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Always show the chooser (if there are multiple options available)
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }
	
	protected void onPhotoTaken(String aPath)
	{
		this._taken = true;
		this._sel_path = aPath;
		// The image is decoded at 82 by 82, and FIT_XY set in onCreate stretches it over the
		// button.
		btnPhoto.setImageBitmap(Utils.getBitmapByPath(this._sel_path, 82, 82));
	}
    
    private Kid chkKidInfo()
    {
    	Kid kid = null;
    	
    	String name = txtName.getText().toString().trim();
    	String certNo = txtCertNo.getText().toString().trim();
    	String gender = txtGender.getText().toString().trim();
    	// The date is stored as the formatted label text, not as the three numbers.
    	String dob = txtDOB.getText().toString();
    	// 0 = male, 1 = female
    	int cur_gend = 1;
    	if(gender.equals("Male")) cur_gend = 0;
    	
    	// Name is checked before certificate number, so a tap with both empty reports only the
    	// name.
    	if(name.equals(""))
    	{
    		showDialog(Constants.INPUT_KID_NAME_DIALG_ID);
    		txtName.requestFocus();
    	}
    	else if(certNo.equals(""))
    	{
    		showDialog(Constants.INPUT_KID_CERTIFICATE_DIALOG_ID);
    		txtCertNo.requestFocus();
		}
    	else
    	{
    		kid = new Kid();
    		kid.setName(name);
    		kid.setDob(dob);
    		kid.setCertId(certNo);
    		kid.setGender(cur_gend);
    		// With no photo chosen this stores the empty string.
    		kid.setPhoto(_sel_path);
    	}
    	return kid;
    }
    
    /**
     * Reads the file path from the first row of the MediaStore DATA column. managedQuery ties the
     * cursor to this activity's lifecycle. A provider other than the media store may give no
     * cursor, no DATA column or no row; then there is no path and null is returned.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null)
        	return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index == -1 || !cursor.moveToFirst())
        	return null;
	    return cursor.getString(column_index);
	}
}
