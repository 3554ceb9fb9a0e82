/*
 * Hosts the Monitoring tab's content: onCreate starts MonitorScreen inside this group's
 * LocalActivityManager under the id "Monitoring" and passes its decor view to replaceView under
 * that same id.
 */
package net.ixletor.ViewGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.ixletor.CadiSense.MonitorScreen;
import net.ixletor.Navigation.NavigationGroupActivity;

public class MonitorGroup extends NavigationGroupActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this,MonitorScreen.class);
		// If an activity is already running under this id, these flags make the manager reuse it
		// rather than create a second one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		Window w = getLocalActivityManager().startActivity("Monitoring", i);
		View v = w.getDecorView();
		replaceView(v, "Monitoring");
	}
	
	/**
	 * Only delegates, so back handling is entirely NavigationGroupActivity's.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
