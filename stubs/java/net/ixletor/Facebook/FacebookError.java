/*
 * Stand-in for the Facebook sign-in service: no real service is reached.
 * This file only lets the app's code build and run (e.g. under Robolectric).
 */
package net.ixletor.Facebook;

/**
 * Error reported by the stand-in service, thrown by Util.parseJson when an answer carries
 * an "error" entry.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
