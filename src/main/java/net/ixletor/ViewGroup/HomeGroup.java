package net.ixletor.ViewGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.ixletor.CadiSense.HomeScreen;
import net.ixletor.Navigation.NavigationGroupActivity;

public class HomeGroup extends NavigationGroupActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CLEAR_TOP with SINGLE_TOP reuses an existing HomeScreen instead of stacking another;
		// "Home" keys both the local activity and replaceView.
		Intent i = new Intent(this,HomeScreen.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		Window w = getLocalActivityManager().startActivity("Home", i);
		View v = w.getDecorView();
		replaceView(v, "Home");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
