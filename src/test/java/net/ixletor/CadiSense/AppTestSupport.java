package net.ixletor.CadiSense;

import java.io.File;

import net.ixletor.Common.Constants;
import net.ixletor.Database.DatabaseUtil;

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
}
