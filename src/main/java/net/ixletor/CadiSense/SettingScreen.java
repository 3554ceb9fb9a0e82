/*
 * Settings menu with two tappable rows, each of which buzzes for 50 ms when tapped. The system row
 * moves to SystemSettingScreen through the navigation group's history, while the user row starts
 * EditAccountScreen as a separate activity with startActivity. Back is handed to the parent
 * NavigationGroupActivity.
 */
package net.ixletor.CadiSense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

public class SettingScreen extends NavigationActivity {
	LinearLayout systemLayout = null;
	LinearLayout userLayout = null;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);  
        
        systemLayout = (LinearLayout)findViewById(R.id.system_Layout);
        userLayout = (LinearLayout)findViewById(R.id.user_Layout);
        
        //set Listener for controls;
        initListener();
	}

	private void initListener() {  
		systemLayout.setOnClickListener(new  View.OnClickListener() {
			// The vibrator is looked up once, when the listener is created.
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Intent intent = new Intent(SettingScreen.this, SystemSettingScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The system screen joins the group history under the "SystemSettingScreen" key,
				// unlike the account screen below.
				goNextHistory("SystemSettingScreen", intent);
			}
		});
		
		userLayout.setOnClickListener(new  View.OnClickListener() {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Intent intent = new Intent(SettingScreen.this, EditAccountScreen.class);
				// The account screen is started directly, outside the navigation group's history.
				startActivity(intent);
			}
		});
	}
	
	public void onBackPressed() {
		// Back is delegated to the parent navigation group.
		NavigationGroupActivity activity = (NavigationGroupActivity)this.getParent();
		activity.back();
	}
}
