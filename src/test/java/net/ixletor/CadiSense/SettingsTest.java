/*
 * Covers the Settings tab (tab 3). System settings entered on SystemSettingScreen are written as a
 * single row of table_system_setting when the user leaves the screen, and a new start from
 * SplashScreen reads them back, so the ˚F unit and the 37.5 threshold change how a record's
 * readings are shown. Empty or non-numeric refresh durations are refused with a dialog and leave
 * the setting at 15, and the user item opens EditAccountScreen filled in with the signed-in user's
 * details.
 */
package net.ixletor.CadiSense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Record;
import net.ixletor.ViewGroup.BottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The Settings tab: system settings and the user account. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	private static final long HOUR = 3600000L;

	@Test
	public void systemSettingsAreSavedReadAtNextStartAndShownInReadings() throws Exception {
		AppDriver app = AppTestSupport.signedIn();
		app.tab(3).tap("system_Layout");
		assertEquals(SystemSettingScreen.class, app.screen().getClass());
		assertEquals("15", app.text("txtDuration"));
		app.type("txtDuration", "20").type("txtDay", "3").type("txtThreshold", "37.5");
		app.tap("txtUnit").choose("\u02daF");
		app.tap("txtNotificationTime").pickTime(20, 5).choose("OK");
		app.check("chkRemember", true).tap("btnBack");

		assertEquals(SettingScreen.class, app.screen().getClass());
		Cursor row = DatabaseUtil.dbHandler.executeRawSQL("select sensor_duration, reminder_duration, templature_unit, templature_threshold, sign_in, notification_time from table_system_setting");
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// The expected row reads as follows: ˚F is stored as unit 1, the checked chkRemember as
		// sign_in 1, and the picked 20:05 in 12-hour form as "08:05 PM".
		assertEquals("20 3 1 37.5 1 08:05 PM", row.getInt(0) + " " + row.getInt(1) + " " + row.getInt(2) + " " + row.getFloat(3) + " " + row.getInt(4) + " " + row.getString(5));
		row.close();
		// Leaving the screen has already put the new threshold into Constants, before any restart.
		assertEquals(37.5f, Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD, 0);

		// a sensor record with readings of 37.7 and 37.2 ˚C (the later), and an account the server knows
		Kid kid = new Kid();
		kid.setName("Mia");
		kid.setDob("1 Feb 2023");
		kid.setId(DatabaseUtil.insertKid(kid));
		Record record = new Record();
		record.setKid(kid);
		record.setSensor("S7");
		record.setDescription("Night");
		long now = System.currentTimeMillis();
		// The record runs from 5 hours before now to 5 hours after, so the readings from 2 hours
		// ago and 1 hour ago fall inside it, and the later one is 37.2.
		record.setStartDate(Utils.getDateAndTimeFromTimeStamp(now - 5 * HOUR));
		record.setEndDate(Utils.getDateAndTimeFromTimeStamp(now + 5 * HOUR));
		int recordId = DatabaseUtil.insertAutoRecord(record);
		DatabaseUtil.insertTemperature(now - 2 * HOUR, 37.7, "S7", recordId);
		DatabaseUtil.insertTemperature(now - HOUR, 37.2, "S7", recordId);
		register(Constants.USER_ID, Constants.USER_PASSWORD);

		// the next start: a new process holds the defaults until the app reads its settings
		DatabaseUtil.dbHandler = null;
		// With the defaults back (refresh 15, threshold 37.9, unit 0), any value checked after the
		// start must have been read from the database.
		AppTestSupport.defaultSettings();
		app = new AppDriver().launch(SplashScreen.class);
		// The last screen started is BottomTab, so SplashScreen went on without stopping at the
		// login screen.
		assertEquals(BottomTab.class, app.stack.get(app.stack.size() - 1).get().getClass());

		app.item("listView", 0, false).item("listView", 0, false);
		assertEquals(ViewAutoRecordScreen.class, app.screen().getClass());
		TextView high = (TextView) app.view("txtUp");
		TextView low = (TextView) app.view("txtDown");
		// 37.7 ˚C × 9/5 + 32 = 99.86, which is shown as 99.9 ˚F and is red because it is above
		// 37.5 (under the default 37.9 it would not be red). 37.2 ˚C gives 98.96, shown as 99.0 ˚F
		// in black, and as the later reading it is also the current value.
		assertEquals("99.9\u02daF " + Color.RED, high.getText() + " " + high.getCurrentTextColor());
		assertEquals("99.0\u02daF " + Color.BLACK, low.getText() + " " + low.getCurrentTextColor());
		assertEquals("99.0\u02daF", app.text("txtNow"));

		app.tab(3).tap("system_Layout");
		assertEquals("20 3 37.5 \u02daF 08:05 PM", app.text("txtDuration") + " " + app.text("txtDay") + " "
				+ app.text("txtThreshold") + " " + app.text("txtUnit") + " " + app.text("txtNotificationTime"));
		assertTrue(((CheckBox) app.view("chkRemember")).isChecked());
	}

	@Test
	public void refreshDurationMustBeGivenAndNumeric() {
		AppDriver app = AppTestSupport.signedIn();
		app.tab(3).tap("system_Layout");

		app.type("txtDuration", "").tap("btnBack");
		assertEquals(" | Please specify sensor refresh duration. [OK]", app.describe(app.dialog()));
		app.choose("OK");
		app.type("txtDuration", "ten").tap("btnBack");
		assertEquals(" | Sensor refresh duration is must be numeric(10 - 60). [OK]", app.describe(app.dialog()));
		app.choose("OK");

		assertEquals(SystemSettingScreen.class, app.screen().getClass());
		// Neither refused value reaches Constants or the stored row: reading the settings back
		// from the database still gives 15.
		assertEquals(15, Constants.SYSTEM_SENSOR_REFRESH_DUR);
		DatabaseUtil.setSystemSetting();
		assertEquals(15, Constants.SYSTEM_SENSOR_REFRESH_DUR);
	}

	@Test
	public void userAccountOpensEditAccountWithTheUsersData() {
		AppDriver app = AppTestSupport.signedIn();
		app.tab(3).tap("user_Layout");

		assertEquals(EditAccountScreen.class, app.screen().getClass());
		assertEquals("parent@example.com", app.text("txtUserId"));
		assertEquals("Parent", app.text("txtNickName"));
		assertEquals("12 Mar 1990", app.text("txtDOB"));
		app.tap("btnCancel");
		assertEquals(SettingScreen.class, app.screen().getClass());
	}

	/** Creates the account on the API server stand-in, as a sign-up does. */
	private static void register(String email, String password) throws Exception {
		// Posts "{}" to /api/customer/new with an Authorization header built from the email and
		// password, and requires a 200 answer.
		AppTestSupport.waitForServer();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/customer/new").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", Utils.getAuthHeaderString(email, password, ""));
		c.getOutputStream().write("{}".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
