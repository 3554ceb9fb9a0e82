/*
 * Exercises a kid's records end to end through AppDriver: kidRecords creates a kid from the Home
 * screen and opens its RecordViewScreen, then helpers add manual records (weight, temperature,
 * photo) or sensor records whose readings are inserted straight into the database. Tests check
 * view text and colour, the rows stored in each table, dialogs, toasts, printed output and the
 * chart's drawn points. The static dob keeps the date text picked for the kid, and later
 * assertions build the age line from it. Sensor readings sit one hour apart after START, the start
 * time sensorRecord picks in the date dialogs.
 */
package net.ixletor.CadiSense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.ixletor.Common.Constants;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** A kid's manual and sensor records, their views, chart and table, search and delete. */
@RunWith(AppTestRunner.class)
public class RecordsTest {
	/**
	 * Calendar months count from 0, so month 11 is the twelfth month; the value uses the default
	 * time zone, as the stored start dates do.
	 */
	private static final long START = new GregorianCalendar(2025, 11, 1, 8, 0).getTimeInMillis();
	/**
	 * Set by kidRecords; assertions compare the "10 days as of" age line against it.
	 */
	private static String dob;

	/** Home → Add → NewKidScreen (born ten days ago) → Next → Skip → the kid's row: RecordViewScreen. */
	private static AppDriver kidRecords() {
		AppDriver app = AppTestSupport.signedIn();
		app.tap("btnAdd").type("txtName", "Amy").type("txtCertNo", "C-1").tap("txtDOB");
		// Born ten days before today, so the age line always reads "10 days" whatever day the test
		// runs.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.DAY_OF_MONTH, -10);
		app.pickDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH)).choose("OK");
		dob = app.text("txtDOB");
		// Skip leaves the next step without adding anything, and the kid's row opens its record
		// list.
		app.tap("btnNext").tap("btnSkip").item("listView", 0, false);
		assertEquals(RecordViewScreen.class, app.screen().getClass());
		return app;
	}

	/** Add → monitoring: a sensor record from 1 Dec 2025 08:00 AM, and its readings as the service stores them. */
	private static AppDriver sensorRecord(AppDriver app, String description, double... readings) {
		app.tap("btnAdd").choose("Cadi.Sense Monitoring");
		app.type("txtDescription", description).type("txtSensor", "S100").tap("startDate_Layout");
		// The start picked here equals START, so readings placed from START fall inside the
		// record.
		app.pickDate(2025, 11, 1).pickTime(8, 0).choose("OK").tap("btnDone");
		// Takes the highest id as the record just saved.
		int id = Integer.parseInt(db("select max(id) from table_automatic_records"));
		for (int i = 0; i < readings.length; i++) {
			// Reading i lands i + 1 hours after START, so three readings fall one, two and three
			// hours later.
			DatabaseUtil.insertTemperature(START + (i + 1) * 3600000L, readings[i], "S100", id);
		}
		return app;
	}

	private static AppDriver manualRecord(AppDriver app, String description, String weight) {
		return app.tap("btnAdd").choose("New Record").type("txtDescription", description).type("txtWeight", weight);
	}

	private static String db(String sql) {
		Cursor c = DatabaseUtil.dbHandler.executeRawSQL(sql);
		// First column of the first row as text, or null when the query returns no rows.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private static String dialog(AppDriver app) {
		return app.describe(app.dialog());
	}

	private static int rows(AppDriver app) {
		// Counts every adapter row, not only those laid out on screen.
		return ((ListView) app.view("listView")).getAdapter().getCount();
	}

	/** Reopens the kid from Home, as a person coming back later: the list is loaded anew. */
	private static AppDriver reopen(AppDriver app) {
		// Going back to Home and opening the kid again builds the record list anew from the
		// database.
		return app.tap("btnCancel").item("listView", 0, false);
	}

	@Test
	public void addManualRecordWithPhoto() {
		AppDriver app = kidRecords();
		// Saving an empty form shows the required-field message before anything is stored.
		app.tap("btnAdd").choose("New Record").tap("btnDone");
		assertTrue(dialog(app).contains(app.screen().getString(R.string.msg_input_manual_field)));
		app.choose("OK");
		// A comma decimal is rejected, while the description keeps its newline in storage.
		app.type("txtDescription", "Checkup\nall well").type("txtWeight", "3,5").tap("btnDone");
		assertTrue(dialog(app).contains("Weight must be numeric."));
		app.choose("OK").type("txtWeight", "3.5").type("txtTemperature", "38.2");
		app.tap("btnPhoto").choose("Take Photo or Video");
		// The camera intent's output URI is where the photo will be written; its path is what the
		// app stores.
		String photo = ((Uri) app.external.get(0).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		app.result(0, Activity.RESULT_OK, null).tap("btnDone");

		String screen = app.show();
		assertEquals(RecordViewScreen.class, app.screen().getClass());
		// The list title shows only the description's first line.
		assertTrue(screen, screen.contains("txtTitle: Checkup\n") && screen.contains("txtDay: 10 days as of " + dob)
				&& screen.contains("txtWeight: 3.5kg") && screen.contains("txtTemperature: 38.2˚C"));
		assertEquals("Checkup\nall well|3.5|38.2", db("select free_text || '|' || weight || '|' || temperature from table_manual_records"));
		assertEquals(photo, db("select photo from table_manual_record_images"));
	}

	@Test
	public void viewManualRecordZoomPhotoAndEdit() {
		AppDriver app = kidRecords();
		// A real picture file is written so the chosen URI resolves to a loadable image.
		File picture = MediaStoreStandIn.writePicture(new File("target/test-pictures/bath.png").getAbsoluteFile());
		manualRecord(app, "Bath", "3.2").tap("btnPhoto").choose("Choose From Library");
		app.result(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))).tap("btnDone");
		app.item("listView", 0, false);

		assertEquals(ViewManualRecordScreen.class, app.screen().getClass());
		assertEquals("10 days as of " + dob, app.text("txtBirthday"));
		assertEquals("3.2kg", app.text("txtWeight"));
		assertNotNull(((ImageView) app.view("imgPhoto")).getDrawable());
		app.tap("imgPhoto");
		assertEquals(ImageZoomActivity.class, app.screen().getClass());
		assertNotNull(((ImageView) app.view("imgPhoto")).getDrawable());
		assertEquals(picture.getPath(), db("select photo from table_manual_record_images"));

		// After leaving the zoom, Done opens the editor filled with the bare number 3.2, without
		// the unit.
		app.back().tap("btnDone");
		assertEquals("3.2", app.text("txtWeight"));
		app.type("txtWeight", "3.4").tap("btnDone");
		assertEquals(ViewManualRecordScreen.class, app.screen().getClass());
		assertEquals("3.4kg", app.text("txtWeight"));
		assertEquals("3.4", db("select weight from table_manual_records"));
	}

	@Test
	public void postManualRecordToFacebook() {
		AppDriver app = kidRecords();
		manualRecord(app, "Checkup", "3.5").tap("btnDone").item("listView", 0, false);
		// The identity path points at a missing file, giving the no-connection message; the
		// property is cleared in finally so the second tap uses the default identity.
		System.setProperty("facebook.identity", "target/no-such-identity.properties");
		try {
			app.tap("btnFace");
		} finally {
			System.clearProperty("facebook.identity");
		}
		assertTrue(dialog(app).contains(app.screen().getString(R.string.msg_no_internet_connection)));
		app.choose("OK");

		PrintStream out = System.out;
		ByteArrayOutputStream posted = new ByteArrayOutputStream();
		// The post is printed to standard output, so output is captured and restored in finally
		// whatever the tap does.
		System.setOut(new PrintStream(posted, true));
		try {
			app.tap("btnFace");
		} finally {
			System.setOut(out);
		}
		assertTrue(posted.toString(), posted.toString().contains("POST me/feed {message=Checkup\nWeight : 3.5Kg\n}"));
		assertEquals("Record successfully post to Facebook.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addSensorRecordStartsService() {
		AppDriver app = kidRecords();
		// Saving without a sensor id shows the sensor-field message.
		app.tap("btnAdd").choose("Cadi.Sense Monitoring").type("txtDescription", "Night fever\nwoke at 2").tap("btnDone");
		assertTrue(dialog(app).contains(app.screen().getString(R.string.msg_input_auto_sensor_field)));
		app.choose("OK").type("txtSensor", "S100");
		app.tap("startDate_Layout").pickDate(2025, 11, 1).pickTime(8, 0).choose("OK");
		app.tap("endDate_Layout").pickDate(2025, 11, 3).pickTime(20, 30).choose("OK");
		app.tap("btnDone");

		assertEquals(RecordViewScreen.class, app.screen().getClass());
		assertTrue(app.log.contains("service .CSRunService"));
		String screen = app.show();
		// Times show in 12-hour form (20:30 becomes 08:30 PM), and "-.-" stands for no readings
		// yet.
		assertTrue(screen, screen.contains("txtTitle: Night fever\n  txtDay: ") && screen.contains("txtStart:  Start On: 1 Dec 2025 08:00 AM")
				&& screen.contains("txtEnd:  End On: 3 Dec 2025 08:30 PM") && screen.contains("txtUp: -.-"));
		long end = new GregorianCalendar(2025, 11, 3, 20, 30).getTimeInMillis();
		// Start and end are stored as epoch milliseconds.
		assertEquals("S100|" + START + "|" + end, db("select sensor_id || '|' || monitor_start_date || '|' || monitor_end_date from table_automatic_records"));
	}

	@Test
	public void viewSensorRecordReadingsAndEdit() {
		AppDriver app = reopen(sensorRecord(kidRecords(), "Night fever", 36.8, 39.1, 37.2));
		String screen = app.show();
		// The list row and the detail screen place highest, lowest and latest under different view
		// ids: here 39.1 is the highest, 36.8 the first and 37.2 the latest.
		assertTrue(screen, screen.contains("txtDown: 39.1˚C\n  txtNow: 36.8˚C\n  txtUp: 37.2˚C"));

		app.item("listView", 0, false);
		assertEquals(ViewAutoRecordScreen.class, app.screen().getClass());
		assertEquals(" Start On: 1 Dec 2025 08:00 AM", app.text("txtStart"));
		assertEquals("39.1˚C", app.text("txtUp"));
		assertEquals(Color.RED, ((TextView) app.view("txtUp")).getCurrentTextColor());
		assertEquals("36.8˚C", app.text("txtDown"));
		assertEquals("37.2˚C", app.text("txtNow"));

		app.tap("btnDone");
		assertEquals("S100", app.text("txtSensor"));
		app.type("txtDescription", "Night fever, better").tap("btnDone");
		assertEquals(ViewAutoRecordScreen.class, app.screen().getClass());
		assertEquals("Night fever, better", app.text("txtTitle"));
		assertEquals("Night fever, better", db("select free_text from table_automatic_records"));
	}

	@Test
	public void chartAndTableOfReadings() {
		AppDriver app = sensorRecord(kidRecords(), "Night fever", 36.8, 39.1, 37.2);
		app.item("listView", 0, false).tap("btnAnal").choose("View Chart");
		assertEquals(ChartScreen.class, app.screen().getClass());
		assertEquals("Amy's Temperature", app.text("lblTitle"));
		final List<String> dots = new ArrayList<>();
		((LinearLayout) app.view("scroll_layout")).getChildAt(0).draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				dots.add(Math.round(x) + "," + Math.round(y));
			}
		});
		// x: 10 px + 0.3 px a minute from the first reading; y: 480 px at 35 °C, 8 px up per 0.1 °C
		assertEquals("[10,336, 28,152, 46,304]", dots.toString());
		// the scale beside the plot keeps its bitmap's size, so its 35 °C at 480 px meets the plot's
		assertEquals(520, app.view("imgXPlot").getHeight());

		// btnView switches between the table and the chart.
		app.tap("btnView");
		assertEquals(TabulateScreen.class, app.screen().getClass());
		assertEquals(3, rows(app));
		String table = app.show();
		// The table lists readings newest first.
		assertTrue(table, table.contains("textView1: 1 Dec 2025 11:00 AM\n  textView2: 37.2˚C\n  textView1: 1 Dec 2025 10:00 AM\n  textView2: 39.1˚C"));
		app.tap("btnView");
		assertEquals(ChartScreen.class, app.screen().getClass());
		app.tap("btnBack").tap("btnAnal").choose("View Tabulated Data");
		assertEquals(TabulateScreen.class, app.screen().getClass());
		app.tap("btnBack");
		assertEquals(ViewAutoRecordScreen.class, app.screen().getClass());
		// the table brought back in a new process (the old one reclaimed) has no record: it closes
		app.tap("btnAnal").choose("View Tabulated Data");
		// Clearing the static record and recreating the top activity runs its creation again
		// without a record, and it finishes back to the record view.
		TabulateScreen.record = null;
		app.stack.get(app.stack.size() - 1).recreate();
		assertEquals(ViewAutoRecordScreen.class, app.settle().screen().getClass());
	}

	@Test
	public void searchAndDeleteRecords() {
		AppDriver app = kidRecords();
		// One manual record with a photo and one sensor record with one reading give two rows.
		manualRecord(app, "Fever at night", "3.5").tap("btnPhoto").choose("Take Photo or Video");
		app.result(0, Activity.RESULT_OK, null).tap("btnDone");
		sensorRecord(app, "Routine", 36.9);
		assertEquals(2, rows(app));

		app.type("txtSearch", "Fever").tap("btnSearch");
		assertEquals(1, rows(app));
		// The true flag is the long press that asks to delete; confirming also removes the photo
		// row, as the zero image count shows.
		app.item("listView", 0, true);
		assertTrue(dialog(app).contains("Confirm delete Fever at night?"));
		app.choose("OK");
		assertEquals(0, rows(app));
		assertEquals("0|0", db("select (select count(*) from table_manual_records) || '|' || (select count(*) from table_manual_record_images)"));

		// An empty search lists the remaining sensor record, and deleting it removes its readings
		// too.
		app.type("txtSearch", "").tap("btnSearch").item("listView", 0, true).choose("OK");
		assertEquals(0, rows(app));
		assertEquals("0|0", db("select (select count(*) from table_automatic_records) || '|' || (select count(*) from table_temperature)"));
	}

	@Test
	public void recordListWithAFileAppPhotoAReloadABackedOutDeleteAndATapDuringASearch() throws Exception {
		AppDriver app = kidRecords();
		manualRecord(app, "Bath", "3.2").tap("btnPhoto").choose("Choose From Library");
		// A content URI from a documents app stores no image row, as the count of 0 shows.
		app.result(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.files/document/7"))).tap("btnDone");
		assertEquals("0", db("select count(*) from table_manual_record_images"));
		manualRecord(app, "Checkup", "3.5").tap("btnDone");

		String second = KidsTest.text(app.row("listView", 1), R.id.txtTitle);
		// Backing out of the first delete dialog and long-pressing row 1 must name row 1's record,
		// not the one dismissed.
		app.item("listView", 0, true).back().item("listView", 1, true);
		assertTrue(dialog(app), dialog(app).contains("Confirm delete " + second + "?"));
		app.choose("Cancel");

		Record weighIn = new Record();
		weighIn.setKid(HomeScreen.instance.selKid);
		weighIn.setDescription("Weigh-in");
		DatabaseUtil.insertManualRecord(weighIn);
		// A record inserted behind the screen appears only after the "reload" message reaches its
		// handler.
		RecordViewScreen.instance.handler.obtainMessage(0, "reload").sendToTarget();
		assertEquals(3, ((ListView) app.settle().view("listView")).getCount());

		app.type("txtSearch", "Bath");
		// The search tap lands while the list is still loading; row 2 must still open a manual
		// record.
		KidsTest.tapWhileLoading(app, "btnSearch").item("listView", 2, false);
		assertEquals(ViewManualRecordScreen.class, app.screen().getClass());
	}

	@Test
	public void tableShowsNoReadingHiLoAndFeverAsTheAppRules() {
		// Readings one to five hours after START: 37.8, the default threshold, 600, -1 and 0; the
		// table lists them newest first.
		AppDriver app = sensorRecord(kidRecords(), "Rules", 37.8, Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD, 600, -1, 0);
		app.item("listView", 0, false).tap("btnAnal").choose("View Tabulated Data");
		ListView list = (ListView) app.view("listView");
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// getView builds each row directly, so all five are checked even when not laid out.
			TextView value = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView2);
			int colour = value.getCurrentTextColor();
			// Each colour maps to a label, with " ?" for any other; the threshold value itself
			// counts as fever and is red, and 0 shows as no reading.
			shown.add(value.getText() + (colour == Color.RED ? " red" : colour == Color.CYAN ? " cyan" : colour == Color.BLACK ? "" : " ?"));
		}
		assertEquals("[-.-, Lo cyan, Hi red, 37.9˚C red, 37.8˚C]", shown.toString());
	}
}
