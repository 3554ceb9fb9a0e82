/*
 * Stand-in for the Facebook sign-in service: no real service is reached.
 * This file only lets the app's code build and run (e.g. under Robolectric).
 */
package net.ixletor.Facebook;

/**
 * Receives the answer of an AsyncFacebookRunner request. onComplete is called on the
 * main (UI) thread with the JSON text of the answer.
 */
public abstract class BaseRequestListener {

	public abstract void onComplete(String response);
}
