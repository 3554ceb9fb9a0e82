/*
 * Drives the kids' screens through AppDriver and checks both what they show and what reaches the
 * database and AlarmManager. Most tests start from signedIn; some first call signIn and store rows
 * through DatabaseUtil, then launch BottomTab so Home reads those rows as it comes up. The static
 * helpers build kids, reminders and monitors, count table rows and read row text and dialog
 * messages.
 */
package net.ixletor.CadiSense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Record;
import net.ixletor.Entity.Reminder;
import net.ixletor.ViewGroup.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class KidsTest {
	/**
	 * Locale.ENGLISH keeps month names such as "Jan" the same on any host, so expected strings
	 * match what the screens show.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
	/**
	 * The long factor makes later products long: 745 * DAY_MS is 64,368,000,000, far beyond int
	 * range.
	 */
	static final long DAY_MS = 24 * 3600 * 1000L;

	@Test
	public void homeShowsTheUserTheKidsTheirNextReminderAndRunningMonitor() throws Exception {
		// signIn rather than signedIn, so the rows below exist before Home loads them at launch.
		AppTestSupport.signIn();
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
		// A real PNG on disk, so the home screen can decode it into the imgMan bitmap checked
		// below.
		try (FileOutputStream f = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		Constants.USER_PHOTO_PATH = photo.getPath();
		storeReminder(storeKid("Amy", 1, DAY.format(new Date())), "Dentist", "5 Jan 2099 09:00 AM");
		// 745 days is past two full years (730 days) but short of three, so the age label reads "2
		// years".
		String benBorn = DAY.format(new Date(System.currentTimeMillis() - 745 * DAY_MS));
		storeMonitor(storeKid("Ben", 0, benBorn), 38.5);

		AppDriver app = new AppDriver().launch(BottomTab.class);
		// Constants are static and shared by later tests in the same process; freshInstall does
		// not clear this path, so it is reset here once Home has read it.
		Constants.USER_PHOTO_PATH = "";
		assertEquals("Parent", app.text("txtMan"));
		assertNotNull(((BitmapDrawable) ((ImageView) app.view("imgMan")).getDrawable()).getBitmap());
		assertEquals("2 profiles created", app.text("txtKid"));
		assertEquals("1 active monitor running", app.text("txtMonitor"));
		View amy = app.row("listView", 0);
		assertEquals("Amy", text(amy, R.id.txtKid));
		assertEquals(DAY.format(new Date()) + "(Just born)", text(amy, R.id.txtBirthday));
		assertEquals("Dentist on 5 Jan 2099 09:00 AM", text(amy, R.id.txtReminder));
		// Only the prefix is fixed; the rest of the label follows the reading's time, a minute
		// before now.
		assertTrue(text(app.row("listView", 1), R.id.txtMonitor).startsWith("Last temperature 38.5\u02daC Today"));
		assertEquals(benBorn + "(2 years)", text(app.row("listView", 1), R.id.txtBirthday));
		assertEquals("2 years", Utils.calcDateDiff(DAY.parse(benBorn).getTime(), System.currentTimeMillis()));
	}

	@Test
	public void addKidStoresTheKidItsDueVaccinesAndTheirAlarms() {
		AppDriver app = AppTestSupport.signedIn();
		app.tap("btnAdd").type("txtName", "Ben").type("txtCertNo", "B-100");
		app.tap("txtGender").choose("Male");
		// Answering request code 0 with RESULT_OK stands for the camera returning its picture.
		app.tap("btnPhoto").choose("Take Photo or Video").result(0, Activity.RESULT_OK, null);
		app.tap("btnNext");

		// A boy born today: every vaccine is still due, but HPV.
		assertEquals(16, ((ListView) app.view("listView")).getCount());
		View bcg = app.row("listView", 0);
		assertEquals("BCG", text(bcg, R.id.textView0));
		assertEquals("At Birth", text(bcg, R.id.textView1));
		// Ten days ahead at 10:30 am, the same time defaultSettings puts in
		// SYSTEM_NOTIFICATION_TIME.
		assertEquals("Due on " + DAY.format(new Date(System.currentTimeMillis() + 10 * DAY_MS)) + " 10:30 am", text(bcg, R.id.textView2));
		app.tap("btnSave");

		assertEquals(HomeScreen.class, app.screen().getClass());
		assertEquals("1 profile created", app.text("txtKid"));
		assertEquals("Ben", text(app.row("listView", 0), R.id.txtKid));
		Kid ben = DatabaseUtil.loadKidsList().get(0);
		// Choosing Male stores gender 0, matching the gender storeKid gives Ben above.
		assertEquals(0, ben.getGender());
		assertEquals("B-100", ben.getCertId());
		assertTrue(new File(ben.getPhoto()).exists());
		assertEquals(16, count("table_reminder"));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The expected trigger is one day before BCG's due date checked above: nine days ahead at
		// 10:30 am.
		assertEquals(Utils.getTimeStampFromDateStr(DAY.format(new Date(System.currentTimeMillis() + 9 * DAY_MS)) + " 10:30 am"),
				shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void addKidListsOnlyVaccinesStillDueAndRefusesAnEmptyOrUsedName() {
		AppDriver app = AppTestSupport.signedIn();
		app.tap("btnAdd").tap("btnNext");
		// Next with no name stops on this dialog; OK dismisses it so typing reaches the form
		// again.
		assertEquals(string(R.string.msg_input_kid_name), message(app));
		app.choose("OK");

		// A girl of 13 months: her first year's vaccines are past, HPV stays.
		Calendar dob = Calendar.getInstance();
		dob.add(Calendar.MONTH, -13);
		app.type("txtName", "Amy").type("txtCertNo", "A-1").tap("txtDOB");
		// pickDate takes the month as Calendar counts it, 0 to 11; OK confirms the date dialog.
		app.pickDate(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH)).choose("OK");
		app.tap("btnNext");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < ((ListView) app.view("listView")).getCount(); i++) {
			names.add(text(app.row("listView", i), R.id.textView0));
		}
		assertEquals(Arrays.asList("Varicella", "MMR (dose 2)", "DTaP, IPV and Hib booster", "Tdap and IPV booster", "HPV X 3 (girls)"), names);
		// Skip stores the kid but none of the listed vaccines, as the counts below show.
		app.tap("btnSkip");
		assertEquals(1, count("table_kids"));
		assertEquals(0, count("table_reminder"));

		// A second kid named Amy: Save answers msg_fail_kid_add and the table keeps one row.
		app.tap("btnAdd").type("txtName", "Amy").type("txtCertNo", "A-2").tap("btnNext").tap("btnSave");
		assertEquals(string(R.string.msg_fail_kid_add), message(app));
		assertEquals(1, count("table_kids"));
	}

	@Test
	public void editKidFromItsRowIcon() {
		AppDriver app = AppTestSupport.signedIn();
		addKid(app, "Amy");
		// Taps the info icon inside row 0, not the row itself, which opens EditKidScreen.
		app.tapInRow("listView", 0, "imgInfo");
		assertEquals(EditKidScreen.class, app.screen().getClass());
		assertEquals("Amy", app.text("txtName"));
		// A cleared certificate number blocks Save with its own message.
		app.type("txtCertNo", "").tap("btnSave");
		assertEquals(string(R.string.msg_input_cetificate_id), message(app));

		app.choose("OK").type("txtCertNo", "A-9").type("txtName", "Amelia");
		app.tap("txtGender").choose("Male");
		app.tap("btnSave");
		assertEquals(HomeScreen.class, app.screen().getClass());
		assertEquals("Amelia", text(app.row("listView", 0), R.id.txtKid));
		Kid kid = DatabaseUtil.loadKidsList().get(0);
		assertEquals("A-9", kid.getCertId());
		assertEquals(0, kid.getGender());
	}

	@Test
	public void longPressDeletesTheKidItsRecordsAndReminders() {
		AppTestSupport.signIn();
		// One row in every dependent table, so the loop below shows the delete reaching each of
		// them.
		Kid amy = storeKid("Amy", 1, "5 Mar 2024");
		storeReminder(amy, "Dentist", "5 Jan 2099 09:00 AM");
		storeMonitor(amy, 36.6);
		Record weight = new Record();
		weight.setKid(amy);
		weight.setWeight(9.5);
		DatabaseUtil.insertManualRecord(weight);

		AppDriver app = new AppDriver().launch(BottomTab.class);
		app.item("listView", 0, true);
		assertEquals("Do you want to delete Amy?", message(app));
		app.choose("OK");
		assertEquals("0 profile created", app.text("txtKid"));
		assertEquals(0, ((ListView) app.view("listView")).getCount());
		// The table name is the assertion's message, so a failure says which table kept rows.
		for (String table : new String[] {"table_kids", "table_reminder", "table_manual_records", "table_automatic_records", "table_temperature"}) {
			assertEquals(table, 0, count(table));
		}
	}

	@Test
	public void kidPhotoFromAFileAppIsIgnoredAndACameraPictureOutlivesARecreatedScreen() {
		AppDriver app = AppTestSupport.signedIn();
		// A document from another app's provider, returned for request code 1, the library pick.
		Intent fileApp = new Intent().setData(Uri.parse("content://com.example.files/document/7"));
		app.tap("btnAdd").type("txtName", "Ben").type("txtCertNo", "B-1");
		app.tap("btnPhoto").choose("Choose From Library").result(1, Activity.RESULT_OK, fileApp);
		app.tap("btnPhoto").choose("Take Photo or Video");
		// Recreates the top screen between starting the camera and its result, so the camera's
		// target must survive the new instance.
		app.stack.get(app.stack.size() - 1).recreate();
		app.result(0, Activity.RESULT_OK, null).tap("btnNext").tap("btnSkip");
		String photo = DatabaseUtil.loadKidsList().get(0).getPhoto();
		assertTrue(photo, new File(photo).exists());

		app.tapInRow("listView", 0, "imgInfo").tap("btnPhoto").choose("Choose From Library").result(1, Activity.RESULT_OK, fileApp);
		app.tap("btnPhoto").choose("Take Photo or Video");
		app.stack.get(app.stack.size() - 1).recreate();
		app.result(0, Activity.RESULT_OK, null).tap("btnSave");
		String taken = DatabaseUtil.loadKidsList().get(0).getPhoto();
		// The edit must store a new photo file, not keep the one from when the kid was added.
		assertTrue(taken, !taken.equals(photo) && new File(taken).exists());
	}

	/** Taps ID as a person does, without waiting, and returns when the load it started on another thread is done. */
	static AppDriver tapWhileLoading(AppDriver app, String id) throws InterruptedException {
		// Threads alive before the click; any thread seen afterwards is taken as the load and
		// joined for up to 5 s. A load that ends before the scan is not waited for.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		app.view(id).performClick();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) {
				t.join(5000);
			}
		}
		return app;
	}

	/** Adds a girl born today through Home → Add → Next → Skip. */
	static void addKid(AppDriver app, String name) {
		app.tap("btnAdd").type("txtName", name).type("txtCertNo", "C-" + name).tap("btnNext").tap("btnSkip");
	}

	static Kid storeKid(String name, int gender, String dob) {
		Kid kid = new Kid();
		kid.setName(name);
		kid.setGender(gender);
		kid.setDob(dob);
		// The id insertKid returns is kept, so reminders and records stored later point at this
		// row.
		kid.setId(DatabaseUtil.insertKid(kid));
		return kid;
	}

	/** A user reminder due at DUE (d MMM yyyy hh:mm aaa), to remind a day before. */
	static void storeReminder(Kid kid, String name, String due) {
		Reminder r = new Reminder();
		r.setKid(kid);
		r.setName(name);
		r.setDueDate(due);
		r.setBeforeDay(1);
		// Remind date is due minus one day: "5 Jan 2099 09:00 AM" gives a remind time on 4 Jan
		// 2099 at 09:00.
		r.setRemindDate(Utils.getDateAndTimeFromTimeStamp(Utils.getTimeStampFromDateStr(due) - DAY_MS));
		DatabaseUtil.insertReminder(r);
	}

	/** A monitor running since an hour ago, with a reading a minute ago. */
	static void storeMonitor(Kid kid, double temperature) {
		long now = System.currentTimeMillis();
		Record monitor = new Record();
		monitor.setKid(kid);
		monitor.setSensor("S1");
		// Started an hour ago and ending a day ahead, so the monitor counts as running now.
		monitor.setStartDate(Utils.getDateAndTimeFromTimeStamp(now - 3600000));
		monitor.setEndDate(Utils.getDateAndTimeFromTimeStamp(now + DAY_MS));
		// The reading is tied to the monitor by the id insertAutoRecord returns.
		DatabaseUtil.insertTemperature(now - 60000, temperature, "S1", DatabaseUtil.insertAutoRecord(monitor));
	}

	static int count(String table) {
		// count(*) always yields exactly one row, so moveToFirst lands on the count even for an
		// empty table.
		Cursor c = DatabaseUtil.dbHandler.executeRawSQL("select count(*) from " + table);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String message(AppDriver app) {
		// Casts the dialog that shows to AlertDialog; String.valueOf turns a null message into
		// "null".
		return String.valueOf(shadowOf((AlertDialog) app.dialog()).getMessage());
	}

	static String string(int id) {
		// Resolves the app's own string resource, so assertions follow the app's wording.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
