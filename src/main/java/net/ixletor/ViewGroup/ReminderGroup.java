/*
 * Hosts the Reminder tab's content: onCreate runs ReminderScreen in the local activity manager
 * under the id "Reminder" and passes that window's decor view to replaceView with the same id.
 */
package net.ixletor.ViewGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.ixletor.CadiSense.ReminderScreen;
import net.ixletor.Navigation.NavigationGroupActivity;

public class ReminderGroup extends NavigationGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this,ReminderScreen.class);
		// These flags let a ReminderScreen already running under this id be reused rather than
		// stacked again.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		Window w = getLocalActivityManager().startActivity("Reminder", i);
		View v = w.getDecorView();
		replaceView(v, "Reminder");
	}
	
	/**
	 * Back presses go straight to NavigationGroupActivity's handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
