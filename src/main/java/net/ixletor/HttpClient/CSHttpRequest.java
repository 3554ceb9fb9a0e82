package net.ixletor.HttpClient;

import net.ixletor.Common.Constants;
import net.ixletor.Entity.Profile;

/**
 * One API call: its URL, who receives the answer, and how it is sent.
 * A request may be handed to several clients in turn; CSHttpClient reads it when it accepts it.
 */
public class CSHttpRequest {
	/**
	 * What a POST (type 1) sends: Constants.REQUEST_LOGIN or Constants.REQUEST_SIGNUP.
	 * Shared by every request; CSHttpClient reads it when it accepts a request.
	 */
	public static int REQUEST_TYPE = Constants.REQUEST_LOGIN;

	private String url;
	private CSHttpRequester requester;
	private int type = 0; // 0:GET, 1:POST, 2:POST of the profile (update)
	private int requestType = 0;
	private Profile profile = null;

	public CSHttpRequest(String url, CSHttpRequester requester) {
		this.url = url;
		this.requester = requester;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * What a GET asks for (Constants.REQUEST_GET_LATEST_TEMPERATURE, REQUEST_GET_TEMPERATURE_LIST).
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public Profile getProfile() {
		return profile;
	}

	String getUrl() {
		return url;
	}

	CSHttpRequester getRequester() {
		return requester;
	}

	int getType() {
		return type;
	}
}
