/*
 * Stand-in for the Facebook sign-in service: no real service is reached.
 * This file only lets the app's code build and run (e.g. under Robolectric).
 */
package net.ixletor.Facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/**
	 * Parses an answer of the service. Text that is not a JSON object throws JSONException;
	 * an object with an "error" entry throws FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response == null) {
			throw new JSONException("empty response");
		}
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			Object error = json.get("error");
			String message = error.toString();
			if (error instanceof JSONObject) {
				message = ((JSONObject) error).optString("message", message);
			}
			throw new FacebookError(message);
		}
		return json;
	}
}
