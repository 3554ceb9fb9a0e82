/*
 * Drives the app's account screens through AppDriver as a user would, then checks each outcome in
 * three places: the screen or dialog that shows, the account the server returns to a direct
 * authenticate call, and the first row of table_user_setting. Each test uses its own address from
 * unique, because the server keeps accounts across freshInstall. Tests that need an existing
 * account make it with signUp and then wipe the app again, so the server knows the account but the
 * app does not.
 */
package net.ixletor.CadiSense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;

import net.ixletor.Common.Constants;
import net.ixletor.Database.DatabaseUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The account jobs against the API server stand-in that mvn test starts (its accounts live in memory). */
@RunWith(AppTestRunner.class)
public class AccountTest {
	/**
	 * A content: URI with no file path; AppDriver.result passes such a URI on unchanged.
	 */
	private static final Uri DOCUMENT = Uri.parse("content://com.example.documents/document/7");
	/**
	 * Bumped by every unique call and static, so two addresses made in the same millisecond still
	 * differ.
	 */
	private static int count;

	/**
	 * Waits for the server before every test, then calls freshInstall; the tests rely on it
	 * leaving no user row.
	 */
	@Before
	public void setUp() {
		AppTestSupport.waitForServer();
		AppTestSupport.freshInstall();
	}

	@Test
	public void signUpMakesTheAccountAndOpensHome() throws Exception {
		String email = unique("new");
		AppDriver app = new AppDriver().launch(SplashScreen.class).tap("btnRegiser");
		app.type("txtUserId", email).type("txtUserPwd", "päss123").type("txtConfPwd", "päss123").type("txtNickName", "Sam");
		app.tap("txtGender").choose("Female");
		// Month is zero-based as in DatePicker, so 2 is March, matching the dob parsed below.
		app.tap("txtDOB").pickDate(1990, 2, 12).choose("OK");
		app.tap("btnPhoto").choose("Take Photo or Video");
		// A camera answer with no data: AppDriver writes a picture to the EXTRA_OUTPUT file of the
		// latest external intent, here the camera's, which external.get(0) reads back as the photo
		// the row must hold.
		app.result(0, Activity.RESULT_OK, null);
		String photo = ((Uri) app.external.get(0).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		app.tap("btnPhoto").choose("Choose From Library").result(1, Activity.RESULT_OK, new Intent().setData(DOCUMENT));

		app.tap("btnDone");
		// Done without a mobile number is refused with a prompt; after OK, the number is typed and
		// the sign-up goes through.
		assertEquals(string(R.string.msg_input_mobile_number), message(app));
		app.choose("OK").type("txtMobile", "0400111222").tap("btnDone");

		assertEquals(HomeScreen.class, app.screen().getClass());
		assertNull(app.dialog());
		// The birth date as epoch millis in the JVM's default time zone; the server must echo it
		// as /Date(millis+0000)/ and the row must store the same long.
		long dob = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).parse("12 Mar 1990").getTime();
		JSONObject account = new JSONObject(serverLogin(email, "päss123"));
		assertEquals("Sam", account.getString("FullName"));
		assertEquals("0400111222", account.getString("Mobile"));
		assertEquals("Female", account.getString("Gender"));
		assertEquals("/Date(" + dob + "+0000)/", account.getString("DOB"));
		// Row columns joined by |: id, password, nick name, gender as an int (Female gives 1),
		// dob, photo path, mobile.
		assertEquals(email + "|päss123|Sam|1|" + dob + "|" + photo + "|0400111222", userRow());

		// editing the mobile alone keeps the photo; a picked document without a file path changes nothing
		app.tab(3).tap("user_Layout").tap("btnDone").type("txtMobile", "0400333444");
		app.tap("btnPhoto").choose("Choose From Library").result(1, Activity.RESULT_OK, new Intent().setData(DOCUMENT)).tap("btnDone");
		assertEquals(SettingScreen.class, app.screen().getClass());
		assertEquals(email + "|päss123|Sam|1|" + dob + "|" + photo + "|0400333444", userRow());
	}

	@Test
	public void signUpWithAUsedEmailShowsTheServerMessage() throws Exception {
		String email = unique("used");
		signUp(email, "pass123");
		AppTestSupport.freshInstall();

		AppDriver app = new AppDriver().launch(SplashScreen.class).tap("btnRegiser");
		app.type("txtUserId", email).type("txtUserPwd", "other1").type("txtConfPwd", "other1")
				.type("txtNickName", "Kim").type("txtMobile", "0400").tap("btnDone");

		// The second sign-up is refused: the screen stays, its dialog shows the server's text, no
		// user row is written, and the server rejects the new password for that address.
		assertEquals(NewAccountScreen.class, app.screen().getClass());
		assertEquals("The e-mail address " + email + " is already registered.", message(app));
		assertEquals("", userRow());
		assertEquals("null", serverLogin(email, "other1"));
	}

	@Test
	public void logInAndStartWithOrWithoutRemember() throws Exception {
		String email = unique("login");
		signUp(email, "pass123");
		AppTestSupport.freshInstall();

		AppDriver app = new AppDriver().launch(SplashScreen.class).tap("btnLogin");
		// An empty id gets msg_input_id; a wrong password then gets msg_chk_fail.
		assertEquals(string(R.string.msg_input_id), message(app));
		app.choose("OK").type("txtUserId", email).type("txtUserPwd", "wrong").tap("btnLogin");
		assertEquals(string(R.string.msg_chk_fail), message(app));
		app.choose("OK").type("txtUserPwd", "pass123").tap("btnLogin");
		assertEquals(HomeScreen.class, app.screen().getClass());
		assertNull(storedPassword());

		app = restart();
		assertEquals(LogoScreen.class, app.screen().getClass());
		app.type("txtUserId", email).type("txtUserPwd", "pass123").check("chkRemember", true).tap("btnLogin");
		assertEquals(HomeScreen.class, app.screen().getClass());

		app = restart();
		// With remember checked, a restart goes straight to Home and refills the static Constants
		// from what the app stored; the preferences still hold no password.
		assertEquals(HomeScreen.class, app.screen().getClass());
		assertEquals(email, Constants.USER_ID);
		assertEquals("Sam", Constants.USER_FIRST_NAME);
		assertNull(storedPassword());
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		String email = unique("forgot");
		signUp(email, "pass123");
		AppTestSupport.freshInstall();

		AppDriver app = new AppDriver().launch(SplashScreen.class).tap("btnForgot");
		app.type("txtUserId", unique("nobody")).tap("btnLogin");
		assertEquals("Request Fail", message(app));
		app.choose("OK").type("txtUserId", email).tap("btnLogin");
		assertEquals("Please check your email for the new password.", message(app));
		// The reset took effect on the server: the old password no longer authenticates.
		assertEquals("null", serverLogin(email, "pass123"));
		app.choose("OK");
		assertEquals(LogoScreen.class, app.screen().getClass());
	}

	@Test
	public void editAccountChangesTheServerAndTheUserRow() throws Exception {
		String email = unique("edit");
		AppDriver app = signUp(email, "pass123");
		app.tab(3).tap("user_Layout");
		assertEquals(EditAccountScreen.class, app.screen().getClass());
		app.tap("btnDone");
		assertEquals(string(R.string.action_save), app.text("btnDone"));
		app.type("txtUserPwd", "newpass").type("txtConfPwd", "newpass").type("txtNickName", "Samantha").type("txtMobile", "0499");
		app.tap("txtGender").choose("Female");
		app.tap("btnDone");

		assertEquals(SettingScreen.class, app.screen().getClass());
		assertEquals("null", serverLogin(email, "pass123"));
		JSONObject account = new JSONObject(serverLogin(email, "newpass"));
		assertEquals("Samantha", account.getString("FullName"));
		assertEquals("0499", account.getString("Mobile"));
		assertEquals("Female", account.getString("Gender"));
		// Dots in the address are escaped for the regex; dob may be any number since none was
		// picked, and the photo column is empty because no photo was taken.
		assertTrue(userRow().matches(email.replace(".", "\\.") + "\\|newpass\\|Samantha\\|1\\|\\d+\\|\\|0499"));
	}

	@Test
	public void facebookSignsUpAndFillsInTheLogin() throws Exception {
		String email = unique("fb");
		File identity = File.createTempFile("facebook", ".properties");
		// Writes the identity for the sign-up via btnFacebook to a temp properties file named by
		// the facebook.identity property; finally clears the property and deletes the file so
		// later tests run without it.
		Files.write(identity.toPath(), ("name=FB Parent\nid=100000000000002\nemail=" + email + "\ngender=Female\ntoken=t2\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("facebook.identity", identity.getPath());
		try {
			AppDriver app = new AppDriver().launch(SplashScreen.class).tap("btnRegiser").tap("btnFacebook");
			String password = app.text("txtUserPwd");
			assertEquals("Your password is " + password + ". You can login CadiSense via facebook or with the password.", message(app));
			assertEquals("FB Parent", new JSONObject(serverLogin(email, password)).getString("FullName"));
			assertNull(storedPassword());
			app.choose("OK");
			assertEquals(HomeScreen.class, app.screen().getClass());

			AppTestSupport.freshInstall();
			// After a wipe, btnConnectFace does not log in: it opens LogoScreen with the address
			// filled and the password blank.
			app = new AppDriver().launch(SplashScreen.class).tap("btnConnectFace");
			assertEquals(LogoScreen.class, app.screen().getClass());
			assertEquals(email, app.text("txtUserId"));
			assertEquals("", app.text("txtUserPwd"));
		} finally {
			System.clearProperty("facebook.identity");
			identity.delete();
		}
	}

	/** Signs up through NewAccountScreen (name Sam, mobile 0400111222); the driver then shows Home. */
	private static AppDriver signUp(String email, String password) {
		AppDriver app = new AppDriver().launch(SplashScreen.class).tap("btnRegiser");
		app.type("txtUserId", email).type("txtUserPwd", password).type("txtConfPwd", password)
				.type("txtNickName", "Sam").type("txtMobile", "0400111222").tap("btnDone");
		assertEquals(HomeScreen.class, app.screen().getClass());
		return app;
	}

	/** The app starts anew: nothing in memory but what the database and preferences keep. */
	private static AppDriver restart() {
		// Clears the static sign-in fields as a new process would, so the next launch can only
		// learn them from stored data.
		Constants.USER_ID = "";
		Constants.USER_PASSWORD = "";
		Constants.CUSTOMER_ID = "";
		Constants.USER_FIRST_NAME = "";
		return new AppDriver().launch(SplashScreen.class);
	}

	/** The password as the preferences keep it (the app keeps it in its database only). */
	private static String storedPassword() {
		// Mode 0 is Context.MODE_PRIVATE; null means the key was never written.
		return RuntimeEnvironment.getApplication().getSharedPreferences("CadiSensePref", 0).getString("USER_PASSWORD", null);
	}

	private static String unique(String name) {
		return name + System.currentTimeMillis() + "-" + (++count) + "@example.com";
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String message(AppDriver app) {
		// For an untitled alert with one OK button, describe gives " | text [OK]"; the two
		// replaceFirst calls strip the leading separator and the trailing button, leaving the
		// message.
		return app.describe(app.dialog()).replaceFirst("^ \\| ", "").replaceFirst(" \\[OK\\]$", "");
	}

	private static String userRow() {
		// Reads only the first row and returns "" when the table is empty; a null column prints as
		// null.
		Cursor c = DatabaseUtil.dbHandler.executeRawSQL("select user_id, user_pwd, nick_name, gender, dob, photo, mobile_number from table_user_setting");
		String row = "";
		if (c.moveToFirst()) {
			row = c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getInt(3) + "|" + c.getLong(4)
					+ "|" + c.getString(5) + "|" + c.getString(6);
		}
		c.close();
		return row;
	}

	/** The server's answer to customer/authenticate for these credentials: the account, or null. */
	private static String serverLogin(String email, String password) throws Exception {
		// The SHA-1 of the UTF-8 password, Base64-encoded, is the password half of Basic
		// credentials address:hash; the body is an empty JSON object.
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8)));
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.vendor.example/Api/api/customer/authenticate").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + hash).getBytes(StandardCharsets.UTF_8)));
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("{}".getBytes(StandardCharsets.UTF_8));
		}
		// Returns the raw body, which the tests read as account JSON or the text null; an HTTP
		// error status makes getInputStream throw and fails the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
