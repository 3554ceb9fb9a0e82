package net.ixletor.Navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

/**
 * A screen embedded in a NavigationGroupActivity. It adds no content of its own, so subclasses can
 * still request window features after super.onCreate.
 */
public class NavigationActivity extends Activity {
	
	/**
	 * Starts the intent in the hosting group under the id and shows its window there. When the
	 * screen is already in the group's history (by id or by the intent's class), that instance is
	 * brought back and the screens above it are dropped.
	 * 
	 * @param id
	 * @param intent
	 */
	public void goNextHistory(String id, Intent intent) {
		NavigationGroupActivity parent = (NavigationGroupActivity)getParent();
		String historyId = parent.findHistoryId(id, intent);
		
		Window window = parent.getLocalActivityManager().startActivity(historyId, intent);
		parent.replaceView(window.getDecorView(), historyId);
	}
}
