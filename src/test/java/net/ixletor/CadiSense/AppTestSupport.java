package net.ixletor.CadiSense;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.ViewGroup.BottomTab;

/** Gives each test the app as a person meets it after installing: no database, nobody signed in. */
public final class AppTestSupport {
	private AppTestSupport() {}

	public static File databaseFile() {
		return new File("/data/data/net.ixletor.CadiSense/databases/", Constants.DB_NAME);
	}

	public static void freshInstall() {
		DatabaseUtil.dbHandler = null;
		databaseFile().delete();
		Constants.USER_ID = "";
		Constants.CUSTOMER_ID = "";
		Constants.USER_PASSWORD = "";
	}

	/** A fresh install whose user has signed in (as LogoScreen leaves it), on BottomTab's Home tab. */
	public static AppDriver signedIn() {
		signIn();
		return new AppDriver().launch(BottomTab.class);
	}

	/** The database and settings of signedIn(), before BottomTab comes up. */
	public static void signIn() {
		freshInstall();
		Utils.initDatabase(RuntimeEnvironment.getApplication());
		Constants.USER_ID = "parent@example.com";
		Constants.USER_PASSWORD = "secret";
		Constants.CUSTOMER_ID = "C1";
		Constants.USER_FIRST_NAME = "Parent";
		Constants.USER_DOB_DATE = "12 Mar 1990";
		DatabaseUtil.updateSystemSetting();
		DatabaseUtil.updateUserSetting();
		DatabaseUtil.setSystemSetting();
	}
}
