/*
 * Starts a fresh install at SplashScreen. It checks that the database file is made in the app's
 * own folder, even with external storage mounted, that it holds ten tables named table_…, and that
 * the login screen follows with an empty user id and its password, remember and login views.
 */
package net.ixletor.CadiSense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import net.ixletor.Database.DatabaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		// Each test starts with no database and nobody signed in.
		AppTestSupport.freshInstall();
	}

	@Test
	public void splashCreatesTablesAndShowsLogin() {
		// with a memory card too, the database stays in the app's own folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver app = new AppDriver().launch(SplashScreen.class);

		assertTrue(AppTestSupport.databaseFile().exists());
		// The table_% pattern leaves out SQLite's and Android's own tables, such as sqlite_master
		// and android_metadata.
		Cursor tables = DatabaseUtil.dbHandler.executeRawSQL("select name from sqlite_master where type = 'table' and name like 'table_%'");
		assertEquals(10, tables.getCount());
		tables.close();
		assertEquals(LogoScreen.class, app.screen().getClass());
		assertEquals("", app.text("txtUserId"));
		app.view("txtUserPwd");
		app.view("chkRemember");
		app.view("btnLogin");
	}
}
