package net.ixletor.HttpClient;

/**
 * Receives the outcome of a request handed to CSHttpClient.receiveRequest.
 */
public interface CSHttpRequester {
	/**
	 * Called once per accepted request, on the client's own thread (not the UI thread).
	 */
	void callback(CSHttpResponse res);
}
