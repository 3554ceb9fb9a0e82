package net.ixletor.CadiSense;

import java.io.File;
import java.io.IOException;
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
		File[] photos = new File("/data/data/net.ixletor.CadiSense/capture").listFiles();
		for (int i = 0; photos != null && i < photos.length; i++) {
			photos[i].delete();
		}
		Constants.USER_ID = "";
		Constants.CUSTOMER_ID = "";
		Constants.USER_PASSWORD = "";
		defaultSettings();
	}

	/** The system settings as a new process holds them before it reads table_system_setting. */
	public static void defaultSettings() {
		Constants.SYSTEM_SENSOR_REFRESH_DUR = 15;
		Constants.SYSTEM_DEFAULT_REMINDER_DUR = 1;
		Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT = 0;
		Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD = 37.9f;
		Constants.SYSTEM_ALLOW_AUTO_SIGN_IN = false;
		Constants.SYSTEM_NOTIFICATION_TIME = "10:30 am";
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

	/** Waits until the API server stand-in that mvn test starts has made its trust store and answers on 443. */
	public static void waitForServer() {
		File trustStore = new File(System.getProperty("test.server.dir", "target/test-server"), "truststore.p12");
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			if (trustStore.exists()) {
				try (Socket s = new Socket()) {
					s.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
					return;
				} catch (IOException e) {
					// not up yet
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new IllegalStateException("the API server stand-in does not answer on 127.0.0.1:443");
	}
}
