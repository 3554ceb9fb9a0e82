package net.ixletor.Navigation;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Hosts a stack of embedded screens. Each screen runs in this group's LocalActivityManager under an
 * id, and its window's decor view is kept in the history next to that id. Only the top view is
 * shown.
 */
public class NavigationGroupActivity extends ActivityGroup {
	/**
	 * member fields: the history, oldest first. Both lists always have the same size.
	 */
	private ArrayList<String> historyIds = new ArrayList<String>();
	private ArrayList<View> historyViews = new ArrayList<View>();
	
	/**
	 * Shows the view. A new id is pushed on the history. An id already in the history pops back to
	 * it: every screen above it is removed and destroyed, so it reads its selection again when it
	 * is next started.
	 * 
	 * @param v
	 * @param id
	 */
	public void replaceView(View v, String id) {
		int index = historyIds.indexOf(id);
		
		if (index < 0) {
			historyIds.add(id);
			historyViews.add(v);
		}
		else {
			while (historyIds.size() > index + 1) {
				String topId = historyIds.remove(historyIds.size() - 1);
				historyViews.remove(historyViews.size() - 1);
				getLocalActivityManager().destroyActivity(topId, true);
			}
			historyViews.set(index, v);
			forceLayout(v);
		}
		
		setContentView(v);
	}
	
	/**
	 * Marks every view of a screen that shows again for a new layout: a list whose data changed
	 * while the screen was hidden only shows the change after its next layout.
	 * 
	 * @param v
	 */
	private void forceLayout(View v) {
		v.forceLayout();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				forceLayout(((ViewGroup) v).getChildAt(i));
		}
	}
	
	/**
	 * Pops the top screen, destroys it and shows the previous one again. At the root the group
	 * finishes.
	 */
	public void back() {
		if (historyIds.size() > 1) {
			LocalActivityManager manager = getLocalActivityManager();
			String topId = historyIds.remove(historyIds.size() - 1);
			historyViews.remove(historyViews.size() - 1);
			
			int prevIndex = historyIds.size() - 1;
			String prevId = historyIds.get(prevIndex);
			
			// Resume the previous screen. Its own intent without SINGLE_TOP / CLEAR_TOP brings the
			// same instance back without onNewIntent.
			Activity prevActivity = manager.getActivity(prevId);
			if (prevActivity != null) {
				Intent intent = new Intent(prevActivity.getIntent());
				intent.setFlags(intent.getFlags() & ~(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				manager.startActivity(prevId, intent);
			}
			
			manager.destroyActivity(topId, true);
			forceLayout(historyViews.get(prevIndex));
			setContentView(historyViews.get(prevIndex));
		}
		else {
			finish();
		}
	}
	
	/**
	 * The history id a screen should be started under: the id itself when it is in the history,
	 * else the id of a history screen of the intent's class (so "MonitorScreen" finds the root
	 * started as "Monitoring"), else the id as given.
	 * 
	 * @param id
	 * @param intent
	 * @return id
	 */
	String findHistoryId(String id, Intent intent) {
		if (historyIds.contains(id))
			return id;
		
		ComponentName component = intent.getComponent();
		if (component != null) {
			for (int i = 0; i < historyIds.size(); i++) {
				Activity activity = getLocalActivityManager().getActivity(historyIds.get(i));
				if (activity != null && activity.getClass().getName().equals(component.getClassName()))
					return historyIds.get(i);
			}
		}
		
		return id;
	}
}
