package net.ixletor.HttpClient;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Entity.Profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request at a time over HTTP(S) (HttpURLConnection), each on a thread of its own.
 *
 * receiveRequest returns at once: true when the exchange has started, false when it could not
 * start (then no callback comes). Each accepted request gets exactly one callback, on the
 * client's thread and never before receiveRequest has returned: status 3 with the whole body in
 * memory (any 2xx answer), 2 when the connection failed, 1 when cancelled (cancelRequest or
 * destroy), 0 for any other failure (e.g. an HTTP error status).
 *
 * What is sent (headers Accept and Content-Type application/json, as DataLoadThread sends them):
 * - type 0, GET: no body; Authorization Utils.getAuthorization() when a user is known.
 * - type 1, POST, by CSHttpRequest.REQUEST_TYPE:
 *   REQUEST_LOGIN: the credentials in Authorization (see below), body {}.
 *   REQUEST_SIGNUP: the new account's credentials in Authorization, body {CustomerID,
 *   OperatorID, FullName, Gender, DOB, Mobile} from Constants.
 * - type 2, POST of the request's Profile: the present credentials (Constants) in Authorization,
 *   body {CustomerID, Email, Password, FullName, Gender, DOB, Mobile} from the Profile, Password
 *   being Utils.getHashString of the new password.
 * Credentials: Utils.getAuthHeaderString(e-mail, password, ""), i.e.
 * "Basic " + base64(e-mail + ":" + base64(sha1(password))); the password itself is never sent.
 * Gender is "Male" or "Female"; DOB is "/Date(ms+hhmm)/" (ms since 1970 of the local midnight of
 * the date, then the local offset), omitted when the date text is empty.
 */
public class CSHttpClient {
	static String TAG = "CadiSense.CSHttpClient";

	private static final int TYPE_GET = 0;
	private static final int TYPE_POST = 1;
	private static final int TYPE_UPDATE_PROFILE = 2;

	private static final int STATUS_FAIL = 0;
	private static final int STATUS_CANCELLED = 1;
	private static final int STATUS_CONNECT_FAIL = 2;
	private static final int STATUS_DONE = 3;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	// The callback waits this long after receiveRequest has returned, so that what the caller
	// does right after it (e.g. posting a "connecting" message) comes first.
	private static final long CALLBACK_GRACE_MS = 50;

	private final Object lock = new Object();
	private boolean running = false;
	private boolean cancelled = false;
	private boolean destroyed = false;
	private HttpURLConnection connection = null;

	public CSHttpClient() {
	}

	/**
	 * Starts the exchange for the request on a new thread and returns at once.
	 * Returns false (and then calls nothing back) when the request cannot be sent: no request or
	 * requester, a URL that is not http(s), an unknown type, type 2 without a Profile, a client
	 * that is busy or destroyed.
	 */
	public boolean receiveRequest(CSHttpRequest request) {
		if (request == null || request.getRequester() == null || request.getUrl() == null) {
			return false;
		}

		// Everything is read now, on the caller's thread: the request and the static fields may
		// change as soon as this returns.
		final CSHttpRequester requester = request.getRequester();
		final URL url;
		try {
			url = new URL(request.getUrl());
		} catch (MalformedURLException e) {
			Log.e(TAG, "bad url " + request.getUrl());
			return false;
		}
		String protocol = url.getProtocol();
		if (!protocol.equals("http") && !protocol.equals("https")) {
			return false;
		}

		final String method;
		final String authorization;
		final String body;
		try {
			switch (request.getType()) {
			case TYPE_GET:
				method = "GET";
				authorization = (Constants.USER_ID == null || Constants.USER_ID.equals("")) ? null : Utils.getAuthorization();
				body = null;
				break;
			case TYPE_POST:
				method = "POST";
				if (CSHttpRequest.REQUEST_TYPE == Constants.REQUEST_LOGIN) {
					authorization = Utils.getAuthHeaderString(Constants.USER_ID, Constants.USER_PASSWORD, "");
					body = new JSONObject().toString();
				} else if (CSHttpRequest.REQUEST_TYPE == Constants.REQUEST_SIGNUP) {
					authorization = Utils.getAuthHeaderString(Constants.USER_ID, Constants.USER_PASSWORD, "");
					body = getSignupBody();
				} else {
					authorization = Utils.getAuthorization();
					body = new JSONObject().toString();
				}
				break;
			case TYPE_UPDATE_PROFILE:
				if (request.getProfile() == null) {
					return false;
				}
				method = "POST";
				authorization = Utils.getAuthHeaderString(Constants.USER_ID, Constants.USER_PASSWORD, "");
				body = getProfileBody(request.getProfile());
				break;
			default:
				return false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "cannot build the request body: " + e.getMessage());
			return false;
		}

		synchronized (lock) {
			if (destroyed || running) {
				return false;
			}
			running = true;
			cancelled = false;
		}

		final CountDownLatch returned = new CountDownLatch(1);
		final long[] returnedAt = new long[1];
		Thread thread = new Thread("CSHttpClient") {
			@Override
			public void run() {
				exchange(url, method, authorization, body, requester, returned, returnedAt);
			}
		};
		thread.setDaemon(true);
		try {
			thread.start();
		} catch (Throwable e) {
			synchronized (lock) {
				running = false;
			}
			Log.e(TAG, "cannot start the request thread: " + e.getMessage());
			return false;
		}
		returnedAt[0] = System.currentTimeMillis();
		returned.countDown();
		return true;
	}

	/**
	 * Stops the running request, if any: its callback comes with status 1.
	 */
	public void cancelRequest() {
		HttpURLConnection conn;
		synchronized (lock) {
			if (!running) {
				return;
			}
			cancelled = true;
			conn = connection;
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Cancels the running request, if any, and refuses any further one.
	 */
	public void destroy() {
		synchronized (lock) {
			destroyed = true;
		}
		cancelRequest();
	}

	private void exchange(URL url, String method, String authorization, String body,
			CSHttpRequester requester, CountDownLatch returned, long[] returnedAt) {
		int status = STATUS_FAIL;
		byte[] data = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			synchronized (lock) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				connection = conn;
			}
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");
			if (authorization != null) {
				conn.setRequestProperty("Authorization", authorization);
			}
			if (body != null) {
				byte[] out = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(out.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(out);
				} finally {
					os.close();
				}
			}

			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				data = readAll(conn.getInputStream());
				status = STATUS_DONE;
			} else {
				Log.e(TAG, method + " " + url + " answered " + code);
				InputStream es = conn.getErrorStream();
				if (es != null) {
					readAll(es);
				}
				status = STATUS_FAIL;
			}
		} catch (IOException e) {
			Log.e(TAG, method + " " + url + " failed: " + e);
			status = STATUS_CONNECT_FAIL;
		} catch (RuntimeException e) {
			Log.e(TAG, method + " " + url + " failed: " + e);
			status = STATUS_FAIL;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Never call back before receiveRequest has returned.
		boolean interrupted = false;
		while (true) {
			try {
				returned.await();
				long wait = returnedAt[0] + CALLBACK_GRACE_MS - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		synchronized (lock) {
			if (cancelled) {
				status = STATUS_CANCELLED;
				data = null;
			}
			connection = null;
			running = false;
		}
		if (status != STATUS_DONE) {
			data = null;
		}
		requester.callback(new CSHttpResponse(status, data));
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = is.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}

	private static String getSignupBody() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("CustomerID", Constants.CUSTOMER_ID);
		obj.put("OperatorID", Constants.OPERATOR_ID);
		obj.put("FullName", Constants.USER_FIRST_NAME);
		obj.put("Gender", (Constants.USER_GENDER == 0) ? "Male" : "Female");
		String dob = getJsonDate(Constants.USER_DOB_DATE);
		if (dob != null) {
			obj.put("DOB", dob);
		}
		obj.put("Mobile", Constants.USER_MOBILE_NUMBER);
		return obj.toString();
	}

	private static String getProfileBody(Profile profile) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("CustomerID", Constants.CUSTOMER_ID);
		obj.put("Email", profile.getId());
		obj.put("Password", Utils.getHashString(profile.getPassword()));
		obj.put("FullName", profile.getName());
		obj.put("Gender", (profile.getGender() == 0) ? "Male" : "Female");
		String dob = getJsonDate(profile.getDob());
		if (dob != null) {
			obj.put("DOB", dob);
		}
		obj.put("Mobile", profile.getMobile());
		return obj.toString();
	}

	/**
	 * "d MMM yyyy" (the app's date text) to "/Date(ms+hhmm)/"; null when empty or unreadable.
	 */
	private static String getJsonDate(String date) {
		if (date == null || date.trim().equals("")) {
			return null;
		}
		long time;
		try {
			time = Utils.getTimeStampFromFixDateStr(date.trim());
		} catch (RuntimeException e) {
			return null;
		}
		int offset = TimeZone.getDefault().getOffset(time) / 60000;
		return String.format(Locale.US, "/Date(%d%c%02d%02d)/", time, (offset < 0) ? '-' : '+',
				Math.abs(offset) / 60, Math.abs(offset) % 60);
	}
}
