/*
 * Drives the Reminder tab (tab 2) of a signed-in app with one kid and two stored reminders, one
 * past and one far ahead. The first test opens the kid, shows and hides past reminders, checks
 * that an empty save is refused, adds a reminder, lets its alarm ring, and then edits and deletes
 * reminders, checking both the screens and the database. The second test taps a reminder while the
 * list reloads and checks that the tapped reminder is the one that opens.
 */
package net.ixletor.CadiSense;

import static net.ixletor.CadiSense.KidsTest.count;
import static net.ixletor.CadiSense.KidsTest.message;
import static net.ixletor.CadiSense.KidsTest.string;
import static net.ixletor.CadiSense.KidsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Reminder;
import net.ixletor.ViewGroup.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ReminderTabTest {
	@Test
	public void kidRemindersAreAddedEditedDeletedAndRing() {
		// The kid and reminders are stored after signIn, which creates the database, and before
		// BottomTab is launched.
		AppTestSupport.signIn();
		Kid amy = KidsTest.storeKid("Amy", 1, "5 Mar 2024");
		KidsTest.storeReminder(amy, "Checkup", "10 Jan 2020 09:00 AM");
		KidsTest.storeReminder(amy, "MMR (dose 2)", "5 Sep 2099 10:30 AM");
		AppDriver app = new AppDriver().launch(BottomTab.class).tab(2);
		assertEquals("Amy", text(app.row("listView", 0), R.id.textView1));
		app.item("listView", 0, false);
		assertEquals("Amy's Reminder", app.text("lblTitle"));
		// At first only the 2099 reminder is listed; checking chkExpire adds the 2020 reminder,
		// whose date has passed, so the count goes from 1 to 2.
		assertEquals(1, rows(app));
		app.check("chkExpire", true);
		assertEquals(2, rows(app));

		// Saving with no name gives msg_input_reminder, and "OK" dismisses it before the form is
		// filled in.
		app.tap("btnDone").tap("btnSave");
		assertEquals(string(R.string.msg_input_reminder), message(app));
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 10);
		app.choose("OK").type("txtName", "Dentist").tap("dueDate_Layout");
		app.pickDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH)).pickTime(9, 15).choose("OK");
		app.tap("beforeDate_Layout").choose("3 days  before");
		app.tap("btnSave");
		assertEquals(ReminderViewScreen.class, app.screen().getClass());
		// There are three rows: the two stored reminders plus Dentist, because chkExpire is still
		// checked.
		assertEquals(3, rows(app));
		Reminder dentist = DatabaseUtil.loadReminderList(amy, false).get(0);
		assertEquals("Dentist", dentist.getName());
		// The stored due date is the picked day in KidsTest.DAY's format followed by the picked
		// 9:15 in 12-hour form, "09:15 AM".
		assertEquals(KidsTest.DAY.format(due.getTime()) + " 09:15 AM", dentist.getDueDate());
		assertEquals(3, dentist.getBeforeDay());

		// The alarm shows NotifySMSReceived with the kid's name followed by the reminder's name,
		// and "OK" returns to the list.
		assertTrue(app.fireAlarm());
		assertEquals(NotifySMSReceived.class, app.screen().getClass());
		assertEquals("Amy Dentist", message(app));
		app.choose("OK");
		assertEquals(ReminderViewScreen.class, app.screen().getClass());

		app.item("listView", 1, false).type("txtName", "MMR booster").tap("btnSave");
		assertEquals("MMR booster", text(app.row("listView", 1), R.id.textView0));
		// The row's imgAction asks for confirmation, and "OK" deletes the reminder, leaving two
		// rows on screen and two in table_reminder.
		app.tapInRow("listView", 0, "imgAction");
		assertEquals(string(R.string.msg_confirm_del_reminder), message(app));
		app.choose("OK");
		assertEquals(2, rows(app));
		ArrayList<Reminder> left = DatabaseUtil.loadReminderList(amy, true);
		assertEquals("MMR booster", left.get(1).getName());
		assertEquals(2, count("table_reminder"));
	}

	@Test
	public void aReminderTappedWhileTheListReloadsOpensThatReminder() throws Exception {
		AppTestSupport.signIn();
		Kid amy = KidsTest.storeKid("Amy", 1, "5 Mar 2024");
		KidsTest.storeReminder(amy, "Checkup", "10 Jan 2020 09:00 AM");
		KidsTest.storeReminder(amy, "Dentist", "5 Sep 2099 10:30 AM");
		AppDriver app = new AppDriver().launch(BottomTab.class).tab(2).item("listView", 0, false).check("chkExpire", true);
		// Row 1's name is read before the reload, so the screen that opens must show this same
		// name even though row 1 was tapped while the list was loading again.
		String second = text(app.row("listView", 1), R.id.textView0);
		KidsTest.tapWhileLoading(app, "chkExpire").item("listView", 1, false);
		assertEquals(second, app.text("txtName"));
	}

	private static int rows(AppDriver app) {
		return ((ListView) app.view("listView")).getCount();
	}
}
