package net.ixletor.CadiSense;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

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
		return new AppDriver().launch(BottomTab.class);
	}

	/** Waits until the API server stand-in that `mvn test` starts answers on https. */
	public static void awaitServer() throws InterruptedException {
		File trust = new File(System.getProperty("test.server.dir", "target/test-server"), "truststore.p12");
		for (int i = 0; i < 600; i++) {
			if (trust.exists()) {
				try (Socket s = new Socket()) {
					s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
					return;
				} catch (java.io.IOException e) {
					// not up yet
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("the API server stand-in does not answer");
	}
}
