/*
 * Edits the kid held in HomeScreen.instance.selKid: name, certificate number, gender, date of
 * birth and photo. initInfo fills the fields from that kid; gender and photo taps set menu_type
 * and open a context menu whose callbacks read it, the date field opens a DatePickerDialog, and a
 * photo comes either from a camera capture written to _temp_path or from a picked image whose path
 * is read from the media store. Save runs chkKidInfo, which writes the values into that same Kid
 * object, then DatabaseUtil.updateKid; on success the screen closes and HomeScreen reloads.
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
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;

public class EditKidScreen extends Activity
{
	private TextView txtName = null;
	private TextView txtCertNo = null;
	private TextView txtGender = null;
	private TextView txtDOB = null;
	private ImageView btnPhoto = null;
	private Button btnSave = null;
	private Button btnCancel = null;
	
	/**
	 * Seed for the date picker, set to today in onCreate and replaced by each date the user picks;
	 * the month is 0-based as Calendar gives it.
	 */
	private int dob_year;
	private int dob_month;
	private int dob_day;
	
	private Calendar calendar = null;
	 
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.editkid);
	    
	    txtName  = (TextView) findViewById(R.id.txtName);
	    txtCertNo  = (TextView) findViewById(R.id.txtCertNo);
	    txtGender  = (TextView) findViewById(R.id.txtGender);
	    txtDOB  = (TextView) findViewById(R.id.txtDOB);
	    
	    txtGender  = (TextView) findViewById(R.id.txtGender);
	    txtDOB  = (TextView) findViewById(R.id.txtDOB);
	    
	    calendar = Calendar.getInstance();
	   
		dob_year = calendar.get(Calendar.YEAR);
	    dob_month = calendar.get(Calendar.MONTH);
	    dob_day = calendar.get(Calendar.DAY_OF_MONTH);
	    
	    btnPhoto = (ImageView) findViewById(R.id.btnPhoto);
	    btnPhoto.setScaleType(ScaleType.FIT_XY);
	    
	    btnSave = (Button)findViewById(R.id.btnSave);
	    btnCancel = (Button)findViewById(R.id.btnCancel);
	    	    
	    // initInfo may set _sel_path from the stored photo, so a save without a new photo keeps
	    // the old path.
	    initInfo();
	    // The camera may answer a new instance of this screen (after a rotation, or when the
	    // system reclaimed it), so the path it writes to comes back from the saved state.
	    if (savedInstanceState != null)
	    	_temp_path = savedInstanceState.getString("temp_path", "");
	    initListener();
    }
 
	private void initInfo()
	{
		Kid kid = HomeScreen.instance.selKid;
		
		txtName.setText(kid.getName());
		// Gender 0 shows as Male and any other value as Female; chkKidInfo maps Male back to 0 and
		// any other text to 1.
		txtGender.setText((kid.getGender() == 0) ? "Male" : "Female");
		txtCertNo.setText(kid.getCertId());
		txtDOB.setText(kid.getDob());
		
		// An empty photo path means no photo; then the layout's image stays and _sel_path stays
		// empty.
		if (!kid.getPhoto().equals(""))
		{
			btnPhoto.setImageBitmap(Utils.getBitmapByPath(kid.getPhoto(), 82, 82));
			_sel_path = kid.getPhoto();
		}
	}
	
	
	/**
	 * _temp_path is the file the camera is told to write; _sel_path is the photo path that
	 * chkKidInfo saves.
	 */
	private String _temp_path = "";
	private String _sel_path = "";
	
	/**
	 * 0 for the gender menu, 1 for the photo menu; set by the tap handlers just before
	 * showContextMenu and read by both context menu callbacks.
	 */
	private int menu_type = 0;
	  
	@Override
	  public void onCreateContextMenu(ContextMenu menu, View v, 
	    ContextMenuInfo menuInfo) 
	  {
	      super.onCreateContextMenu(menu, v, menuInfo);
	      
	      if (menu_type == 0)
	      {
	    	  menu.setHeaderTitle("Select Gender");
	    	  
	    	  menu.add("Male");
	    	  menu.add("Female");
	      }
	      else if (menu_type == 1)
	      {
	    	  menu.setHeaderTitle("Select Photo");
	    	  
	    	  menu.add("Take Photo or Video");
	    	  menu.add("Choose From Library");
	    	  menu.add("Cancel");
	      }
	  }
	  
	  @Override
	  public boolean onContextItemSelected(MenuItem item) 
	  {		  
		  // Items are told apart by their titles, so these strings must match the ones added in
		  // onCreateContextMenu; Cancel matches neither and just closes the menu.
		  if (menu_type == 0)
		  {
			  setGender(item.getTitle().toString());		  
		  }
		  else
		  {
			  String title = item.getTitle().toString();
			  
			  if (title.equals("Take Photo or Video"))
			  {
				  startCameraActivity();
			  }
			  else if (title.equals("Choose From Library"))
			  {
				  startChooserActivity();
			  }
		  }
		  
		  return true;
	  }
		  
	 /**
	  * The date picker is built once from the dob fields; later showDialog calls reuse the cached
	  * dialog with the date it last held.
	  */
	 protected Dialog onCreateDialog(int id) 
	 {
		  Dialog dialog = null;
	      switch (id) {
	      case Constants.DATE_DIALOG_ID:
	            dialog = new DatePickerDialog(this, mDateSetListener, dob_year, dob_month, dob_day);
	            break;
	            
	      case Constants.INPUT_KID_NAME_DIALG_ID:
		    	dialog = new AlertDialog.Builder(this)
	            .setMessage(R.string.msg_input_kid_name)                 
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                	
	                }
	            })
	            .create();
		    	
		    	break;
		    	
	      case Constants.INPUT_KID_CERTIFICATE_DIALOG_ID:
		    	dialog = new AlertDialog.Builder(this)
	            .setMessage(R.string.msg_input_cetificate_id)                 
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                }
	            })
	            .create();
		    	
		    	break;
		    	
	      case Constants.KID_UPDT_FAIL_DIALG_ID:		    	
			    	dialog = new AlertDialog.Builder(this)
		            .setMessage(R.string.msg_fail_kid_updt)                 
		            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                	
		                }
		            })
		            .create();
			    	
			    	break;    
	      }
	      return dialog;	      
	 }
	 
	//Date picker listener
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() 
	    {
	          // onDateSet method
	          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	          {
	        	  // Keeps the chosen date so setDOB can format it; monthOfYear is 0-based, the
	        	  // index setDOB uses into APP_MONTHS.
	        	  dob_year = year;
	              dob_month = monthOfYear;
	              dob_day = dayOfMonth;
	              
	              setDOB();
	          }
	    };
	    
	    
	    protected boolean _taken;
		/**
		 * Request codes passed to startActivityForResult and checked in onActivityResult.
		 */
		private static final int TAKEN_PICTURE = 0;
		private static final int SELECT_PICTURE = 1;
		public static int RESULT_OK = -1;
		private String selectedImagePath;
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{		
			// Results other than OK, such as a cancelled camera or chooser, change nothing.
			if (resultCode == RESULT_OK) 
			{		 
	            if (requestCode == SELECT_PICTURE) 
	            {
	                Uri selectedImageUri = data.getData();
	               
	                selectedImagePath = getPath(selectedImageUri);
	                
	                // Without a file path the current photo stays.
	                if (selectedImagePath != null)
	                	onPhotoTaken(selectedImagePath);
	            }
	            else
	            {
	            	// Any request other than SELECT_PICTURE is the camera; its image is read from
	            	// _temp_path, the file named in EXTRA_OUTPUT, not from the returned intent.
	            	onPhotoTaken(_temp_path);
	            }
	        }
		}
		
	public void initListener()
	{
		btnSave.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);	       
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				Kid kid = chkKidInfo();				
				
				if (kid != null)
				{
					// updateKid returns -1 on failure; then the failure dialog shows and the
					// screen stays open.
					long res = DatabaseUtil.updateKid(kid);					
					if (res == -1)
					{
						showDialog(Constants.KID_UPDT_FAIL_DIALG_ID);
					}
					else						
						exit();
				}
			}
	    });
		
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	       
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				finish();
			}
	    });
		
		txtGender.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				// menu_type is set before showContextMenu because onCreateContextMenu builds the
				// menu from it; the activity is registered as the view's menu listener on each
				// tap.
				menu_type = 0;
				v.setOnCreateContextMenuListener(EditKidScreen.this);
       		 	v.showContextMenu();
			}
	    });
		
		txtDOB.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	       
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				showDialog(Constants.DATE_DIALOG_ID);
			}
	    });
		
		btnPhoto.setOnClickListener(new View.OnClickListener() 
		{
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	       
			public void onClick(View v) 
			{	
				vibrator.vibrate(50);
				menu_type = 1;
				v.setOnCreateContextMenuListener(EditKidScreen.this);
    		 	v.showContextMenu();
			}
	    });
	}
	
	private void setGender(String gender)
	{
		txtGender.setText(gender);
	}
	
	private void setDOB()
	{
		// Shows day, month name from APP_MONTHS and year, separated by spaces, from the dob
		// fields.
		txtDOB.setText(new StringBuilder().append(dob_day).append(" ")                    
                .append(Constants.APP_MONTHS[dob_month]).append(" ")                    
                .append(dob_year));
	}
	
	protected void startCameraActivity()
	{
		// Each capture gets a new file name from the current time in milliseconds, under the
		// folder Utils.getPhotoPath gives.
		_temp_path = String.format("%s/capture_%d.jpg", Utils.getPhotoPath(getApplicationContext()), System.currentTimeMillis());
		
		File file = new File( _temp_path );
		Uri outputFileUri = Uri.fromFile( file );

		Intent intent = new Intent( "android.media.action.IMAGE_CAPTURE" );
		// EXTRA_OUTPUT tells the camera to write the full image to that file, which
		// onActivityResult later shows.
		intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );

		startActivityForResult( intent, TAKEN_PICTURE );	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so a recreated screen still knows the camera's target
		// file.
		outState.putString("temp_path", _temp_path);
	}
	
	protected void startChooserActivity()
	{
	    // Asks for any image through a chooser; onActivityResult gets a content Uri and getPath
	    // turns it into a file path.
	    Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}
	
	protected void onPhotoTaken(String aPath)
	{
	    _taken = true;
	    
	    // _sel_path is what chkKidInfo stores as the kid's photo, so the new image reaches the kid
	    // only on Save.
	    _sel_path = aPath;
	    
	    btnPhoto.setImageBitmap(Utils.getBitmapByPath(_sel_path, 82, 82));
	}
	
	/**
	 * Returns null after showing a message when the trimmed name or certificate number is empty,
	 * name checked first. Otherwise it writes all fields into HomeScreen.instance.selKid itself
	 * and returns that object; the DOB text is stored as shown.
	 */
	private Kid chkKidInfo()
	{
		Kid kid = null;
		
		String name = txtName.getText().toString().trim();
		String certNo = txtCertNo .getText().toString().trim();
		String gender = txtGender.getText().toString().trim();
		String dob = txtDOB.getText().toString();
		
		int gender_index = (gender.equals("Male")) ? 0 : 1;
		
		if (name.equals(""))
		{			
			showDialog(Constants.INPUT_KID_NAME_DIALG_ID);
			txtName.requestFocus();
		}
		else if (certNo.equals(""))
		{
			showDialog(Constants.INPUT_KID_CERTIFICATE_DIALOG_ID);
			txtCertNo.requestFocus();
		}		
		else
		{			
			kid = HomeScreen.instance.selKid;			
			
			kid.setName(name);
			kid.setDob(dob);
			kid.setCertId(certNo);				
			kid.setGender(gender_index);
			kid.setPhoto(_sel_path);
		}
		
		return kid;		
	}
	
	/**
	 * Closes this screen and has HomeScreen.instance reload so it reflects the saved kid.
	 */
	private void exit(){
		finish();
		
		HomeScreen.instance.reload();
	}
	/**
	 * Reads the file path from the DATA column of the first row. managedQuery ties the cursor to
	 * this activity's lifecycle. A provider other than the media store may give no cursor, no
	 * DATA column or no row; then there is no path and null is returned.
	 */
	public String getPath(Uri uri) 
	{
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null)
        	return null;
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index == -1 || !cursor.moveToFirst())
        	return null;
        return cursor.getString(column_index);
    }
}
