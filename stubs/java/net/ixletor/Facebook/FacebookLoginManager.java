/*
 * Stand-in for the Facebook sign-in service: no real service is reached.
 * This file only lets the app's code build and run (e.g. under Robolectric).
 */
package net.ixletor.Facebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Signs in with the identity written in a properties file instead of the real service.
 * The file is named by the system property "facebook.identity", by default
 * stubs/facebook.properties; a relative path is taken against the working directory.
 * It holds the entries name, id, email, gender and token. When the file or one of its
 * entries is missing, the listener's onLoginFailed is called.
 * Every listener callback is posted to the main looper (UI thread).
 */
public class FacebookLoginManager {

	public static final String IDENTITY_PROPERTY = "facebook.identity";
	public static final String DEFAULT_IDENTITY_FILE = "stubs/facebook.properties";

	/** The signed-in session handed to AsyncFacebookRunner. */
	public static class Session {
		public final String appId;
		public String accessToken;

		Session(String appId) {
			this.appId = appId;
		}
	}

	public Session mFacebook;

	private FBLoginDialogListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface FBLoginDialogListener {
		void onLoginSuccess(String userName, String fbUserID, String email, String gender, String accessToken);

		void onLoginFailed();

		void onLogoutSuccess();

		void onLogoutFailed();
	}

	public void init(Activity activity, String appId, FBLoginDialogListener listener) {
		this.listener = listener;
		this.mFacebook = new Session(appId);
	}

	/**
	 * Signs in with the identity of the settings file. The flag (profile read for the
	 * sign-in screens, false before a post) does not change the stand-in's answer.
	 */
	public void loginToFacebook(boolean readProfile) {
		final FBLoginDialogListener target = listener;
		if (target == null) {
			return;
		}
		if (mFacebook == null) {
			mFacebook = new Session(null);
		}

		final Properties identity = readIdentity();
		final String name = entry(identity, "name");
		final String id = entry(identity, "id");
		final String email = entry(identity, "email");
		final String gender = entry(identity, "gender");
		final String token = entry(identity, "token");

		if (name == null || id == null || email == null || gender == null || token == null) {
			mFacebook.accessToken = null;
			mainHandler.post(new Runnable() {
				public void run() {
					target.onLoginFailed();
				}
			});
			return;
		}

		mFacebook.accessToken = token;
		mainHandler.post(new Runnable() {
			public void run() {
				target.onLoginSuccess(name, id, email, gender, token);
			}
		});
	}

	private static Properties readIdentity() {
		String path = System.getProperty(IDENTITY_PROPERTY, DEFAULT_IDENTITY_FILE);
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(System.getProperty("user.dir"), path);
		}
		if (!file.isFile()) {
			System.out.println("[Facebook stand-in] no identity file " + file);
			return null;
		}
		Properties identity = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			identity.load(reader);
		} catch (IOException e) {
			System.out.println("[Facebook stand-in] cannot read " + file + ": " + e);
			return null;
		}
		return identity;
	}

	private static String entry(Properties identity, String key) {
		if (identity == null) {
			return null;
		}
		String value = identity.getProperty(key);
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		return value.trim();
	}
}
