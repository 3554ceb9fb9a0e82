/*
 * On a signed-in app with one kid, checks for each of the four tabs that selecting it shows that
 * tab's strip image. It also checks that from the tab's first screen one step forward can be
 * undone both by the back key and by the next screen's own back button, and that the button
 * destroys the screen it leaves.
 */
package net.ixletor.CadiSense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TabsTest {
	/**
	 * The strip images, indexed by tab number from Home (0) to Settings (3).
	 */
	private static final int[] STRIPS = {R.drawable.tab_menu_01, R.drawable.tab_menu_02, R.drawable.tab_menu_03, R.drawable.tab_menu_04};

	@Test
	public void eachTabSwapsTheStripAndGoesForwardAndBack() {
		AppDriver app = AppTestSupport.signedIn();
		KidsTest.addKid(app, "Amy");
		assertTrue(app.show().contains("-- tabs: [Home] Monitoring Reminder Settings\n"));

		forwardAndBack(app, 0, RecordViewScreen.class, () -> app.item("listView", 0, false), "btnCancel");
		forwardAndBack(app, 1, KidRecordScreen.class, () -> app.tap("btnAdd"), "btnBack");
		forwardAndBack(app, 2, ReminderViewScreen.class, () -> app.item("listView", 0, false), "btnCancel");
		forwardAndBack(app, 3, SystemSettingScreen.class, () -> app.tap("system_Layout"), "btnBack");
	}

	/** The device's back key returns to the tab's first screen, and so does the screen's own back button. */
	private static void forwardAndBack(AppDriver app, int tab, Class<?> next, Runnable forward, String backButton) {
		app.tab(tab);
		// Stack entry 0 is the TabActivity that hosts the tabs, and its TabWidget background must
		// have been created from STRIPS[tab].
		TabWidget strip = ((TabActivity) app.stack.get(0).get()).getTabHost().getTabWidget();
		assertEquals(STRIPS[tab], shadowOf(strip.getBackground()).getCreatedFromResId());
		Activity first = app.screen();
		forward.run();
		assertEquals(next, app.screen().getClass());
		app.back();
		assertSame(first, app.screen());

		forward.run();
		Activity shown = app.screen();
		app.tap(backButton);
		assertSame(first, app.screen());
		// The screen left by the back button must be destroyed, not merely hidden.
		assertTrue(shown.isDestroyed());
	}
}
