/*
 * Drives the monitoring tab, the monitor detail screen and the background service through
 * AppDriver. Sensor readings and server notifications come from text files written into the
 * directory named by the test.server.dir property. Each test signs in, inserts kids and sensor
 * records straight into the database with times relative to the shared now, writes reading lines,
 * then navigates and checks views, stored rows and alarm dialogs. The screens and the service
 * fetch on background threads, so tests wait with loaded() for request threads and with
 * awaitPass() for the service thread to reach its sleep between passes. stopService tears the
 * service and its threads down after every test.
 */
package net.ixletor.CadiSense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Color;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Record;
import net.ixletor.HttpClient.CSHttpClient;
import net.ixletor.HttpClient.CSHttpRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MonitoringTest {
	/**
	 * One minute in milliseconds; record() offsets and reading times are all multiples of it.
	 */
	static final long MIN = 60000;
	/**
	 * Truncated to whole seconds because line() writes times to the second only, so a reading
	 * written for now reads back as exactly now (for example 1700000000123 becomes 1700000000000).
	 */
	final long now = System.currentTimeMillis() / 1000 * 1000;

	/**
	 * Every test must assign this first, since stopService calls app.settle() even when a test
	 * fails early.
	 */
	private AppDriver app;

	@After
	public void stopService() throws InterruptedException {
		// Kill comes first so no new pass starts; settle runs the main-thread work still queued;
		// the interrupt ends a DataLoadThread's real sleep early, and join waits up to 10 s so a
		// leftover pass does not carry into the next test.
		CSRunService.Kill();
		app.settle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DataLoadThread) {
				t.interrupt();
				t.join(10000);
			}
		}
	}

	@Test
	public void monitoringTabListsRunningRecordsWithLatestReadings() throws Exception {
		app = AppTestSupport.signedIn();
		Kid ann = kid("Ann");
		// S1 and S2 run from an hour ago to ten hours ahead, while S3 ended a minute ago, which is
		// why the list holds two rows and S3's reading never shows.
		record(ann, "S1", -60, 600);
		record(ann, "S2", -60, 600);
		record(ann, "S3", -600, -60);
		// The S2 reading is 45 minutes old and comes out as "---" and "-.-", while S1's
		// five-minute-old reading is shown, so stale readings display as no reading.
		file("readings.txt", line("S1", now - 5 * MIN, "38.4"), line("S2", now - 45 * MIN, "36.6"), line("S3", now - MIN, "37"));

		app.tab(1);
		loaded();

		ListView list = (ListView) app.view("listView");
		assertEquals(2, list.getChildCount());
		View row = row(list, 0);
		assertEquals("Ann's Temperature", text(row, R.id.textView0));
		assertEquals("S1", text(row, R.id.textView1));
		// dayMark gives "Today " for a reading on the current date and otherwise the fallback
		// prefix passed in.
		assertEquals(dayMark(now - 5 * MIN, "Latest temperature as of ") + Utils.getDateAndTimeFromTimeStamp(now - 5 * MIN), text(row, R.id.textView2));
		assertEquals("38.4˚C", text(row, R.id.textView3));
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.textView3)).getCurrentTextColor());
		row = row(list, 1);
		assertEquals("S2", text(row, R.id.textView1));
		assertEquals("---", text(row, R.id.textView2));
		assertEquals("-.-", text(row, R.id.textView3));
	}

	@Test
	public void monitorDetailShowsCurrentAndHighestReadingRefreshesAndOpensChartAndTable() throws Exception {
		app = AppTestSupport.signedIn();
		Record r = record(kid("Ann"), "S1", -600, 600);
		// Stored readings 3 h, 9 h and 1 h old: the highest within the past eight hours is 38.9 at
		// 3 h; 39.5 is higher but falls outside the window.
		DatabaseUtil.insertTemperature(now - 3 * 60 * MIN, 38.9, "S1", r.getId());
		DatabaseUtil.insertTemperature(now - 9 * 60 * MIN, 39.5, "S1", r.getId());
		DatabaseUtil.insertTemperature(now - 60 * MIN, 37.1, "S1", r.getId());
		file("readings.txt", line("S1", now - 2 * MIN, "37.2"));

		app.tab(1).item("listView", 0, false);
		loaded();

		assertEquals(MonitorDetailScreen.class, app.screen().getClass());
		assertEquals("Ann's Temperature", app.text("lblTitle"));
		assertEquals("S1", app.text("txtSensor"));
		assertEquals("37.2˚C", app.text("txtTemper"));
		assertEquals(dayMark(now - 2 * MIN, "") + Utils.getDateAndTimeFromTimeStamp(now - 2 * MIN), app.text("txtNow"));
		assertEquals("Highest Reading (Past 8hrs)", app.text("lblHigh"));
		assertEquals(dayMark(now - 3 * 60 * MIN, "") + Utils.getDateAndTimeFromTimeStamp(now - 3 * 60 * MIN) + " 38.9˚C", app.text("txtHigh"));

		// The file is rewritten with a newer line; the double tap refetches, so txtTemper moves
		// from 37.2 to 38.1 and turns red.
		file("readings.txt", line("S1", now - 2 * MIN, "37.2"), line("S1", now, "38.1"));
		app.doubleTap("itemBody");
		loaded();
		assertEquals("38.1˚C", app.text("txtTemper"));
		assertEquals(Color.RED, ((TextView) app.view("txtTemper")).getCurrentTextColor());

		// The analysis menu leads to the chart or the table; ChartScreen receives the record
		// through its static field.
		app.tap("btnAnal").choose("View Chart");
		assertEquals(ChartScreen.class, app.screen().getClass());
		assertEquals(r.getId(), ChartScreen.record.getId());
		app.back();
		app.tap("btnAnal").choose("View Tabulated Data");
		assertEquals(TabulateScreen.class, app.screen().getClass());
		assertEquals("Ann's Temperature", app.text("lblTitle"));
	}

	@Test
	public void addStartsMonitoringForThePickedKid() throws Exception {
		app = AppTestSupport.signedIn();
		app.startServices = true;
		// No kid exists yet, so the picker warns with a toast and keeps Next disabled; the kid is
		// inserted only after going back.
		app.tab(1).tap("btnAdd");
		assertEquals(KidRecordScreen.class, app.screen().getClass());
		assertEquals("Please create a kid profile in the home page before proceed.", ShadowToast.getTextOfLatestToast());
		assertFalse(app.view("btnNext").isEnabled());
		app.tap("btnBack");

		kid("Ann");
		file("readings.txt", line("S7", now, "36.8"));
		app.tap("btnAdd").item("listView", 0, false).tap("btnNext");
		assertEquals(EditAutoRecordScreen.class, app.screen().getClass());
		// With startServices set, saving starts the service; awaitPass waits until its first pass
		// has fetched S7's reading.
		app.type("txtDescription", "Night").type("txtSensor", "S7").tap("btnDone");
		awaitPass();
		app.settle().tap("btnBack");

		assertEquals(MonitorScreen.class, app.screen().getClass());
		ListView list = (ListView) app.view("listView");
		assertEquals(1, list.getChildCount());
		View row = row(list, 0);
		assertEquals("Ann's Temperature", text(row, R.id.textView0));
		assertEquals("S7", text(row, R.id.textView1));
		assertEquals("36.8˚C", text(row, R.id.textView3));
		Cursor c = DatabaseUtil.dbHandler.executeRawSQL("select sensor_id, free_text, kid_id from table_automatic_records");
		assertTrue(c.moveToFirst());
		// The first kid inserted gets id 1, so the row reads sensor, description and kid id joined
		// by spaces.
		assertEquals("S7 Night 1", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
		c.close();
	}

	@Test
	public void servicePassStoresReadingsAndRaisesFeverAlertAndServerNotifications() throws Exception {
		app = AppTestSupport.signedIn();
		app.startServices = true;
		Record r = record(kid("Ann"), "S1", -60, 600);
		// S2 has no record, so only S1's two readings are stored.
		file("readings.txt", line("S1", now - 30 * MIN, "37.0"), line("S1", now - 2 * MIN, "38.5"), line("S2", now, "39"));
		// Registering this address lets the server deliver notifications addressed to it; the
		// second notification line is for another user and must never appear.
		register("monitor@example.com", "C6");
		file("notifications.txt", line("monitor@example.com", now + 60 * MIN, "Checkup at the clinic"), line("other@example.com", now + 60 * MIN, "Not yours"));

		// The service is started with the first activity on the stack as its context.
		CSRunService.startRunService(app.stack.get(0).get(), false);
		app.settle();
		awaitPass();

		assertEquals("[37.0, 38.5]", values(r));
		Locale locale = Locale.getDefault();
		// Under the German locale the decimal separator is a comma; the value still reads back as
		// 36.6, so insertTemperature stores the number independent of the default locale.
		Locale.setDefault(Locale.GERMANY);
		DatabaseUtil.insertTemperature(now, 36.6, "S1", r.getId());
		Locale.setDefault(locale);
		assertEquals("[37.0, 38.5, 36.6]", values(r));
		// fireAlarm is true while an alarm is pending: first the fever alert for 38.5 over 37.9,
		// then the notification, then nothing, since 37.0 is under the threshold.
		assertTrue(app.fireAlarm());
		assertEquals(NotifySMSReceived.class, app.screen().getClass());
		assertTrue(app.describe(app.dialog()).contains("Ann's temperature (Sensor ID: S1) is 38.5˚C on "
				+ Utils.getDateAndTimeFromTimeStamp(now - 2 * MIN) + " which is over threshold of 37.9˚C."));
		app.choose("OK");
		assertTrue(app.fireAlarm());
		assertTrue(app.describe(app.dialog()).contains("Checkup at the clinic"));
		app.choose("OK");
		assertFalse(app.fireAlarm());
	}

	@Test
	public void feverAlertOnlyForFreshReadingsAndRepeatsOnARiseOfHalfADegree() throws Exception {
		app = AppTestSupport.signedIn();
		app.startServices = true;
		Record r = record(kid("Ann"), "S1", -60, 600);
		// Ben's record starts in ten minutes, so his S2 reading is not stored; the count of five
		// rows is all S1.
		record(kid("Ben"), "S2", 10, 600);
		file("readings.txt", line("S1", now - 20 * MIN, "39.0"), line("S1", now - 10 * MIN, "38.0"), line("S1", now - 5 * MIN, "38.3"),
				line("S1", now - MIN, "38.6"), line("S1", now, "37.5"), line("S2", now, "39.9"));

		CSRunService.startRunService(app.stack.get(0).get(), false);
		app.settle();
		awaitPass();
		// The second start must release the first pass's wake lock and must not store the readings
		// again, which the count of five confirms.
		PowerManager.WakeLock first = CSRunService.getInstance().lock;
		CSRunService.startRunService(app.stack.get(0).get(), false);
		app.settle();
		awaitPass();
		assertFalse(first.isHeld());

		assertEquals("[39.0, 38.0, 38.3, 38.6, 37.5]", values(r));
		Cursor c = DatabaseUtil.dbHandler.executeRawSQL("select count(*) from table_temperature");
		c.moveToFirst();
		assertEquals(5, c.getInt(0));
		c.close();
		// Only fresh readings alert: 39.0 at 20 minutes gets none, 38.0 at 10 minutes does; 38.3
		// is 0.3 above it and does not repeat, 38.6 is 0.6 above and does; 37.5 is under the
		// threshold.
		assertTrue(app.fireAlarm());
		assertTrue(app.describe(app.dialog()).contains("is 38.0˚C on " + Utils.getDateAndTimeFromTimeStamp(now - 10 * MIN)));
		app.choose("OK");
		assertTrue(app.fireAlarm());
		assertTrue(app.describe(app.dialog()).contains("is 38.6˚C on " + Utils.getDateAndTimeFromTimeStamp(now - MIN)));
		app.choose("OK");
		assertFalse(app.fireAlarm());
	}

	@Test
	public void monitorDetailShowsNoReadingHiLoAndStaleReadings() throws Exception {
		app = AppTestSupport.signedIn();
		Record r = record(kid("Ann"), "S9", -60, 600);
		file("readings.txt");
		app.tab(1).item("listView", 0, false);
		loaded();
		assertEquals("No reading available", app.text("txtNow"));
		assertEquals("-.-", app.text("txtTemper"));
		assertEquals("No Highest Reading for past 8 hrs", app.text("lblHigh"));

		// Pairs of minutes ago and value: 512 shows "Hi", -3 shows "Lo", and a 38.0 reading 40
		// minutes old shows as no reading.
		String[][] cases = {{"0", "512"}, {"0", "-3"}, {"40", "38.0"}};
		String[] shown = {"Hi", "Lo", "-.-"};
		for (int i = 0; i < cases.length; i++) {
			file("readings.txt", line("S9", now - Long.parseLong(cases[i][0]) * MIN, cases[i][1]));
			app.doubleTap("itemBody");
			loaded();
			assertEquals(shown[i], app.text("txtTemper"));
		}
		// A stored reading within the past eight hours makes the highest-reading line visible.
		DatabaseUtil.insertTemperature(now - MIN, 38.0, "S9", r.getId());
		app.doubleTap("itemBody");
		loaded();
		assertEquals(View.VISIBLE, app.view("txtHigh").getVisibility());
	}

	// ---- helpers ----

	/** Lets the screen's requests to the server finish, then settles. */
	private void loaded() throws InterruptedException {
		// Polls up to 200 times at 50 ms (10 s) for a live TemperatureLoadFromServer or a thread
		// named CSHttpClient; it does not fail if one is still running, and settle then applies
		// the posted UI updates.
		for (int i = 0; i < 200; i++) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.isAlive() && (t instanceof MonitorScreen.TemperatureLoadFromServer || t.getName().equals("CSHttpClient"));
			}
			if (!busy) {
				break;
			}
			Thread.sleep(50);
		}
		app.settle();
	}

	/** Signs the user up on the server with the app's client, as NewAccountScreen does. */
	private static void register(String email, String customerId) throws Exception {
		AppTestSupport.waitForServer();
		Constants.USER_ID = email;
		Constants.CUSTOMER_ID = customerId;
		// The response callback releases the latch, and await blocks with no timeout until the
		// signup has completed.
		final CountDownLatch done = new CountDownLatch(1);
		CSHttpRequest request = new CSHttpRequest("https://www.signup-service.example/CadiSenseApi/api/customer/new", res -> done.countDown());
		request.setType(1);
		CSHttpRequest.REQUEST_TYPE = Constants.REQUEST_SIGNUP;
		assertTrue(new CSHttpClient().receiveRequest(request));
		done.await();
	}

	private static void awaitPass() throws InterruptedException {
		// Polls up to 300 times at 100 ms (30 s) until the service thread is inside
		// SystemClock.sleep, meaning a pass has finished and it is waiting for the next one;
		// otherwise the test fails.
		for (int i = 0; i < 300; i++) {
			DataLoadThread t = DataLoadThread.instance;
			if (t != null && Arrays.toString(t.getStackTrace()).contains("SystemClock.sleep")) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no service pass");
	}

	private static Kid kid(String name) {
		Kid k = new Kid();
		k.setName(name);
		k.setGender(1);
		k.setDob("1 Jan 2020");
		// The id from the insert is set back on the kid, so records made from it refer to the
		// stored row.
		k.setId(DatabaseUtil.insertKid(k));
		return k;
	}

	/**
	 * startMin and endMin are minutes from now, negative meaning past; for example -60 and 600 run
	 * from an hour ago to ten hours ahead.
	 */
	private Record record(Kid kid, String sensor, long startMin, long endMin) {
		Record r = new Record();
		r.setKid(kid);
		r.setSensor(sensor);
		r.setDescription("Fever watch");
		r.setStartDate(Utils.getDateAndTimeFromTimeStamp(now + startMin * MIN));
		r.setEndDate(Utils.getDateAndTimeFromTimeStamp(now + endMin * MIN));
		r.setId(DatabaseUtil.insertAutoRecord(r));
		return r;
	}

	private static String values(Record r) {
		// Values come back ordered by received time, and getDouble prints whole numbers with one
		// decimal, so 37 appears as 37.0.
		Cursor c = DatabaseUtil.dbHandler.executeRawSQL("select value from table_temperature where automatic_record_id = " + r.getId() + " order by received_date");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() == 0 ? "" : ", ").append(c.getDouble(0));
		}
		c.close();
		return "[" + sb + "]";
	}

	/** "Today " before a reading of the current day, as the screens mark it (a run just after midnight has none). */
	private static String dayMark(long time, String otherDay) {
		// Compares the calendar day of the time with today's date in the default time zone.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		return day.format(new Date(time)).equals(day.format(new Date())) ? "Today " : otherDay;
	}

	static String line(String key, long time, String rest) {
		// Each line is the key, the time to the second in the default time zone, and the rest,
		// separated by single spaces.
		return key + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)) + " " + rest;
	}

	static void file(String name, String... lines) throws Exception {
		AppTestSupport.waitForServer();
		// Replaces the whole file each call; with no lines it leaves an empty file.
		Files.write(new File(System.getProperty("test.server.dir"), name).toPath(), Arrays.asList(lines));
	}

	/** The row as it shows. */
	private static View row(ListView list, int position) {
		// Child views are only the rows laid out, so the position counts from the first visible
		// row.
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
