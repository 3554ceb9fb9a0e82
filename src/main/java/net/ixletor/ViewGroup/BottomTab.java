/*
 * Builds a full-screen, portrait-locked tab host with four tabs (Home, Monitoring, Reminder,
 * Settings), and each tab embeds its own group activity through an intent. onCreate sets up the
 * window, adds the tabs with text-only indicators from MyTabView, selects the first tab and only
 * then registers itself as the tab-change listener. On each later switch, onTabChanged vibrates
 * briefly, records the tab id in strCurrentTabID and swaps the tab bar's background image to match
 * the selected tab.
 */
package net.ixletor.ViewGroup;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import net.ixletor.CadiSense.R;
import net.ixletor.Entity.MyImage;

// contains tab host 
public class BottomTab extends TabActivity implements OnTabChangeListener {
	
	/**
	 * Static handle to the most recently created instance, replaced whenever onCreate runs again.
	 */
	public static BottomTab tabActivity;
	public static int radius = 6; // Radius on circle
	public static float xDistance = 5;
	public static float yDistance = 6;
	TabHost tabHost;
	TabSpec spec; 
	Intent intent;
	Resources res;
	
	// Graphics on Tab Host
	String strCurrentTabID = "tab_1";
	MyImage myImage = null;
	Resources r = null;
	Paint paint = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come first; requesting a feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        
        tabActivity = this;
        
        myImage = new MyImage();
        r = getBaseContext().getResources();
        
        setContentView(R.layout.sub);
        
        this.res = getResources(); // Resource object to get Drawable
		
		// Tab host for the application
		this.tabHost = getTabHost();
		
		// HOME TAB
		this.intent = new Intent().setClass(this, HomeGroup.class);
		// The tag "tab_1" is the id that onTabChanged later receives, and the content intent runs
		// HomeGroup as the tab's embedded activity.
		this.spec = this.tabHost.newTabSpec("tab_1")
								.setIndicator(new MyTabView(this, "Home"))
								.setContent(this.intent);
		this.tabHost.addTab(this.spec);
		
		// MONITORING TAB
		this.intent = new Intent().setClass(this, MonitorGroup.class);
		this.spec = this.tabHost.newTabSpec("tab_2")
								.setIndicator(new MyTabView(this, "Monitoring"))
								.setContent(this.intent);
		this.tabHost.addTab(this.spec);
		
		// REMINDER TAB
		this.intent = new Intent().setClass(this, ReminderGroup.class);
		this.spec = this.tabHost.newTabSpec("tab_3")
								.setIndicator(new MyTabView(this, "Reminder"))
								.setContent(this.intent);
		this.tabHost.addTab(this.spec);
		
		// SETTINGS TAB
		this.intent = new Intent().setClass(this, SettingGroup.class);
		this.spec = this.tabHost.newTabSpec("tab_4")
								.setIndicator(new MyTabView(this, "Settings"))
								.setContent(this.intent);
		this.tabHost.addTab(this.spec);

		// The listener is registered only after the first tab is chosen, so start-up gives no
		// vibration and no onTabChanged call for the initial tab.
		this.tabHost.setCurrentTab(0);
		this.tabHost.setOnTabChangedListener(this);
		
		// log the screen size
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// Logs the raw pixel size, so a 480 by 800 screen prints w=480h=800.
		Log.v("MyString", String.format("w=%dh=%d", w, h));
    }
	
	@Override
	public void onTabChanged(String tabId) {
		
		// Every tab switch pulses the vibrator for 50 ms, which needs the VIBRATE permission.
		Vibrator myVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		myVibrator.vibrate(50);
		
		strCurrentTabID = tabId;
		
		if (tabId == "tab_1") {
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab_menu_01);
		} else if (tabId == "tab_2"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab_menu_02);
		} else if (tabId == "tab_3"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab_menu_03);
		} else if (tabId == "tab_4"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab_menu_04);
		}
				
	}
	
	/**
	 * Tab indicator without an icon: a vertical layout holding one 10sp black label pinned to the
	 * bottom edge, which leaves the tab bar's background image visible above it.
	 */
	private class MyTabView extends LinearLayout {

		public MyTabView(Context c, String label) {
			super(c);

			this.setGravity(Gravity.BOTTOM);
			
			// Label
			TextView textView = new TextView(c);
			textView.setTextSize(10);
			textView.setText(label);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

			this.setOrientation(LinearLayout.VERTICAL);
			this.addView(textView);

		}
	}
}
