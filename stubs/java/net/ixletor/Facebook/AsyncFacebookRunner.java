/*
 * Stand-in for the Facebook sign-in service: no real service is reached.
 * This file only lets the app's code build and run (e.g. under Robolectric).
 */
package net.ixletor.Facebook;

import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers requests locally. A POST is printed on stdout (path and params) and answered with
 * {"id":"<path>_<n>","src":"stub://facebook/<path>_<n>"}; other methods are answered with an
 * "error" entry (Util.parseJson turns it into a FacebookError).
 * The listener's onComplete is posted to the main looper.
 */
public class AsyncFacebookRunner {

	private static final AtomicInteger postCount = new AtomicInteger();

	private final FacebookLoginManager.Session session;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncFacebookRunner(FacebookLoginManager.Session session) {
		this.session = session;
	}

	/**
	 * @param path   graph path, or null for a legacy call named by the "method" param
	 * @param params request parameters
	 * @param method "POST" or another HTTP method
	 */
	public void request(String path, Bundle params, String method, final BaseRequestListener listener) {
		String target = path;
		if (target == null && params != null) {
			target = params.getString("method");
		}
		if (target == null) {
			target = "";
		}

		final String answer;
		if ("POST".equalsIgnoreCase(method)) {
			String id = target + "_" + postCount.incrementAndGet();
			System.out.println("[Facebook stand-in] POST " + target + " " + describe(params)
					+ (session != null && session.accessToken != null ? "" : " (not signed in)"));
			answer = json("id", id, "src", "stub://facebook/" + id);
		} else {
			answer = json("error", method + " " + target + " is not answered by the stand-in", null, null);
		}

		if (listener != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					listener.onComplete(answer);
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	private static String describe(Bundle params) {
		if (params == null) {
			return "{}";
		}
		StringBuilder text = new StringBuilder("{");
		for (String key : new TreeSet<String>(params.keySet())) {
			Object value = params.get(key);
			if (text.length() > 1) {
				text.append(", ");
			}
			text.append(key).append('=');
			if (value instanceof byte[]) {
				text.append('<').append(((byte[]) value).length).append(" bytes>");
			} else {
				text.append(value);
			}
		}
		return text.append('}').toString();
	}

	private static String json(String key1, String value1, String key2, String value2) {
		try {
			JSONObject json = new JSONObject();
			json.put(key1, value1);
			if (key2 != null) {
				json.put(key2, value2);
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
