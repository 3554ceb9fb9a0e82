package net.ixletor.CadiSense;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.widget.ImageView;

import net.ixletor.Common.Utils;
import net.ixletor.Entity.Record;

/**
 * Shows the photo of the record picked on RecordViewScreen (RecordViewScreen.instance.selRecord)
 * over the whole screen. Back closes it.
 */
public class ImageZoomActivity extends Activity {
	
	private ImageView imgPhoto = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageview);
		
		imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		
		Record record = RecordViewScreen.instance.selRecord;
		// "" means no photo; the view then stays empty.
		if (!record.getPhoto().equals("")) {
			Display display = getWindowManager().getDefaultDisplay();
			float screenWidth = display.getWidth();
			float screenHeight = display.getHeight();
			imgPhoto.setImageBitmap(Utils.getRecordBitmapByPath(record.getPhoto(), screenWidth, screenHeight));
		}
	}
}
