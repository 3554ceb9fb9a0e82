/*
 * Lets the user add a manual record, or edit the selected one, for the kid selected on the home
 * screen. A record holds a description, weight, height, head circumference, temperature and an
 * optional photo. The mode and the record being edited come from the static
 * RecordViewScreen.instance. A photo comes from a context menu, then the camera or a chooser, then
 * onActivityResult, then onPhotoTaken, which sets _sel_path. Saving parses and checks the fields,
 * then updates or inserts through DatabaseUtil. It then refreshes the calling screen and finishes.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.io.File;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Record;

/*
 * Edit manual record screen
 * 
 */
public class EditManualRecordScreen extends Activity {
	private TextView txtTitle = null;
	private TextView txtDescription = null;
	private TextView txtWeight = null;
	private TextView txtHeight = null;
	private TextView txtCircum = null;
	private TextView txtTemperature = null;
	/**
	 * An ImageView used as the photo button; it shows an 82x82 thumbnail of the current photo.
	 */
	private ImageView btnPhoto = null;
	private Button btnSave = null;
	private Button btnCancel = null;
	
	/**
	 * Request codes given to startActivityForResult; onActivityResult treats any code other than
	 * SELECT_PICTURE as a camera result.
	 */
	private static final int TAKEN_PICTURE = 0;
    private static final int SELECT_PICTURE = 1;
    
    private String selectedImagePath;
    /**
     * File the camera is asked to write into; set just before the camera starts and kept across
     * instance-state saves.
     */
    private String _temp_path = "";
    /**
     * Photo path stored with the record; "" means no photo. In edit mode it starts as the record's
     * existing photo.
     */
    private String _sel_path = "";
    protected boolean     _taken;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The views must be looked up before initInfo and initListener, which use them.
		setContentView(R.layout.editmanualrecord);
		
		txtTitle = (TextView) findViewById(R.id.lblTitle);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtWeight = (TextView) findViewById(R.id.txtWeight);
		txtHeight = (TextView) findViewById(R.id.txtHeight);
		txtCircum = (TextView) findViewById(R.id.txtCircum);
		txtTemperature = (TextView) findViewById(R.id.txtTemperature);
		btnPhoto = (ImageView) findViewById(R.id.btnPhoto);
		btnPhoto.setScaleType(ScaleType.FIT_XY);
		btnSave = (Button) findViewById(R.id.btnDone);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		
		initInfo();
		initListener();
		// The camera may answer a new instance of this screen (after a rotation, or when the
		// system reclaimed it), so the path it writes to comes back from the saved state.
		if (savedInstanceState != null)
			_temp_path = savedInstanceState.getString("temp_path", "");
	}

	private void initInfo() {
		// Only edit mode (action_type 1) pre-fills the form; add mode starts empty.
		if(RecordViewScreen.instance.action_type == 1) {
			if(RecordViewScreen.instance.selRecord == null) return;
			Record record = RecordViewScreen.instance.selRecord;
			// The title is the first line of the description, so "Fever\nGave syrup" gives
			// "Fever".
			txtTitle.setText(record.getDescription().split("\n")[0]);
			txtDescription.setText(record.getDescription());
			// String.valueOf on a double always shows a decimal part, so a stored 0 appears as
			// "0.0" rather than blank.
			txtWeight.setText(String.valueOf(record.getWeight()));
			txtHeight.setText(String.valueOf(record.getHeight()));
			txtCircum.setText(String.valueOf(record.getCircum()));
			txtTemperature.setText(String.valueOf(record.getTemperature()));
			if(!record.getPhoto().equals("")) {
				btnPhoto.setImageBitmap(Utils.getBitmapByPath(record.getPhoto(), 82, 82));
				_sel_path = record.getPhoto();
			}
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
         menu.setHeaderTitle("Select Photo");
         // These titles must match the strings compared in onContextItemSelected, which dispatches
         // by title text.
         menu.add("Take Photo or Video");
         menu.add("Choose From Library");
         menu.add("Cancel");
    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// "Cancel" matches neither branch, so it only closes the menu; true marks the item as
		// handled.
		String strOption = item.getTitle().toString();
		if(strOption.equals("Take Photo or Video")) 
			startCameraActivity();
		else if(strOption.equals("Choose From Library"))
			startChooserActivity();
		
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case Constants.INPUT_MANUAL_DESCRIPTION_DIALG_ID: // no field filled in
			dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_input_manual_field)
				.setPositiveButton(R.string.ok, 
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                	}})
				.create();				
			break;
		case Constants.INPUT_MANUAL_RECORD_FAIL: // insert failed
			dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_save_manualrecord_fail)
				.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                	}})
				.create();				
			break;
		case Constants.UPDT_MANUAL_RECORD_FAIL: // update failed
			dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_save_manualrecord_fail)
				.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                	}})
				.create();				
			break;
		case Constants.INPUT_CORRECT_WEIGHT:
			dialog = new AlertDialog.Builder(this).setMessage("Weight must be numeric.")
				.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                	}})
				.create();				
			break;
		case Constants.INPUT_CORRECT_HEIGHT:
			dialog = new AlertDialog.Builder(this).setMessage("Height must be numeric.")
				.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                	}})
				.create();				
			break;
		case Constants.INPUT_CORRECT_CIRCUM:
			dialog = new AlertDialog.Builder(this).setMessage("Head circumference must be numeric.")
				.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                	}})
				.create();				
			break;
		case Constants.INPUT_CORRECT_TEMPERATURE:
			dialog = new AlertDialog.Builder(this).setMessage("Temperature must be numeric.")
				.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                	}})
				.create();				
			break;
		}
		
		return dialog;
	}
	
	public static int RESULT_OK = -1;
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // A cancelled camera or chooser leaves the current photo unchanged.
        if (resultCode == RESULT_OK) {
        	if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = imageReturnedIntent.getData();

                selectedImagePath = getPath(selectedImageUri);
                // Without a file path the previous photo stays.
                if (selectedImagePath != null)
                	onPhotoTaken(selectedImagePath);
        	} else {
                // The camera's returned intent is not read, because the image was written to
                // _temp_path given in EXTRA_OUTPUT.
                onPhotoTaken(_temp_path);
        	}
        }
     } 
    
	public void initListener() {
		btnSave.setOnClickListener(new OnClickListener() {
			// Each listener gets its own Vibrator when it is constructed and buzzes for 50 ms on
			// every click.
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				
				if(saveRecordInfo()) {
					// In edit mode the view screen reloads its fields. In add mode only the list
					// adapter is notified, because saveRecordInfo already put the new record into
					// itemList.
					if(RecordViewScreen.instance.action_type == 1)
						ViewManualRecordScreen.instance.initInfo();
					else
						RecordViewScreen.instance.listAdapter.notifyDataSetChanged();
					
					finish();
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				finish();
			}
		});
		
		btnPhoto.setOnClickListener(new OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				// The context-menu listener is attached at click time, just before the menu is
				// shown.
				arg0.setOnCreateContextMenuListener(EditManualRecordScreen.this);
	            arg0.showContextMenu();
			}
		});
	}
	
	 // Start the camera by dispatching a camera intent
	protected void startCameraActivity() {
		// The millisecond timestamp gives each capture a distinct name, such as capture_123456.jpg
		// under the app's photo folder.
		_temp_path = String.format("%s/capture_%d.jpg", Utils.getPhotoPath(getApplicationContext()), System.currentTimeMillis());
        File file = new File(_temp_path);
        Uri outputFileUri = Uri.fromFile(file);

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        
        startActivityForResult(intent, TAKEN_PICTURE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a recreated screen still knows where the camera wrote.
		outState.putString("temp_path", _temp_path);
	}
	
	protected void startChooserActivity() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser wrapper lets the user pick which app supplies the image each time.
		startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
	}
	
	/**
	 * Only sets the path and the thumbnail; nothing is stored until Save.
	 */
	protected void onPhotoTaken(String aPath) {
    	_taken = true;
    	_sel_path = aPath;
    	
    	btnPhoto.setImageBitmap(Utils.getBitmapByPath(_sel_path, 82, 82));
    }
    	
	/**
	 * Each numeric field is trimmed; blank becomes 0, and text that does not parse shows that
	 * field's dialog and returns false. The fields are checked in order, so "72,5" in weight stops
	 * at the weight dialog. A record with an empty description and every number 0 is refused, and
	 * "0" counts the same as blank. On success, selRecord points at the saved record.
	 */
	private boolean saveRecordInfo() {
		String description = txtDescription.getText().toString().trim();
		String strWeight = txtWeight.getText().toString().trim();
		double weight = 0;
		if(strWeight.equals(""))
			weight = 0;
		else {
			try {
				weight = Double.parseDouble(strWeight);
			} catch(Exception e) {
				showDialog(Constants.INPUT_CORRECT_WEIGHT);
				return false;
			}
		}
		String strHeight = txtHeight.getText().toString().trim();
		double height = 0;
		if(strHeight.equals(""))
			height = 0;
		else {
			try {
				height = Double.parseDouble(strHeight);
			} catch(Exception e) {
				showDialog(Constants.INPUT_CORRECT_HEIGHT);
				return false;
			}
		}
		String strCircum = txtCircum.getText().toString().trim();
		double circum = 0;
		if(strCircum.equals(""))
			circum = 0;
		else {
			try {
				circum = Double.parseDouble(strCircum);
			} catch(Exception e) {
				showDialog(Constants.INPUT_CORRECT_CIRCUM);
				return false;
			}
		}
		String strTemperature = txtTemperature.getText().toString().trim();
		double temperature = 0;
		if(strTemperature.equals(""))
			temperature = 0;
		else {
			try {
				temperature = Double.parseDouble(strTemperature);
			} catch(Exception e) {
				showDialog(Constants.INPUT_CORRECT_TEMPERATURE);
				return false;
			}
		}
		
		// At least one of the description or a nonzero measurement must be present.
		if(description.equals("") && weight==0 && height==0 && circum==0 && temperature==0) {
			showDialog(Constants.INPUT_MANUAL_DESCRIPTION_DIALG_ID);
			txtDescription.requestFocus();
			
			return false;
		} else {
			Record record;
			if(RecordViewScreen.instance.action_type == 1 && RecordViewScreen.instance.selRecord != null) {
				// Edit mode changes the shared selRecord in place, so the list and the view screen
				// see the new values.
				record = RecordViewScreen.instance.selRecord;
				record.setRecord_type(1);
				// The kid is reassigned from the home screen's current selection even when
				// updating.
				record.setKid(HomeScreen.instance.selKid);
				record.setDescription(description);
				record.setWeight(weight);
				record.setHeight(height);
				record.setCircum(circum);
				record.setTemperature(temperature);
				record.setPhoto(_sel_path);
				
				if(!DatabaseUtil.updateManualRecord(record)) {
					showDialog(Constants.UPDT_MANUAL_RECORD_FAIL);
					return false;
				}
			} else {
				record = new Record();
				record.setRecord_type(1);
				record.setKid(HomeScreen.instance.selKid);
				record.setDescription(description);
				record.setWeight(weight);
				record.setHeight(height);
				record.setCircum(circum);
				record.setTemperature(temperature);
				record.setPhoto(_sel_path);
	
				int result = DatabaseUtil.insertManualRecord(record);
				// insertManualRecord returns -1 on failure and otherwise the new row id.
				if(result == -1) {
					showDialog(Constants.INPUT_MANUAL_RECORD_FAIL);
					return false;
				}
				
				record.setId(result);
				// Index 0 puts the new record at the head of the list.
				RecordViewScreen.instance.itemList.add(0, record);
			}
			
			if(!_sel_path.equals("")) {
				record.setPhoto(_sel_path);
				
				// Runs after both branches, so the record has its id, for either an updated or a
				// new record whenever a photo path is set.
				DatabaseUtil.insertManualRecordImage(record.getId(), _sel_path);
			}
			RecordViewScreen.instance.selRecord = record;
		}
		
		return true;
	}
	
	/**
	 * Only the first row's DATA column is read. managedQuery ties the cursor to this activity's
	 * lifecycle. A provider other than the media store may give no cursor, no DATA column or no
	 * row; then there is no path and null is returned.
	 */
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null)
        	return null;

        int column_index = cursor
        .getColumnIndex(MediaStore.Images.Media.DATA);
        // moveToFirst must succeed before getString can read a row.
        if (column_index == -1 || !cursor.moveToFirst())
        	return null;

        return cursor.getString(column_index);
	}
}
