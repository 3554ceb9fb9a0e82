/*
 * Shows the page at the static url in a web view with JavaScript enabled; callers set url before
 * starting this activity, and Done vibrates for 50 ms and closes it.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class WebView extends Activity
{
	/**
	 * Read only once in onCreate, so changing it after the screen opens has no effect.
	 */
	public static String url = "";
	android.webkit.WebView view ;
	Button btnDone = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		
		btnDone = (Button) findViewById(R.id.btnDone);
		
		view = (android.webkit.WebView) findViewById(R.id.web);
		view.getSettings().setJavaScriptEnabled(true);
		view.loadUrl(url);
		
		 
		btnDone.setOnClickListener(new Button.OnClickListener() {
   
    		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

			@Override
			public void onClick(View v) {
				
				vibrator.vibrate(50);
				finish();
			}
        });
		
	}
	
}
