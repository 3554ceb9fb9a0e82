package net.ixletor.HttpClient;

/**
 * Outcome of one request, handed to CSHttpRequester.callback.
 * Status: 3 done (the whole body is in memory), 2 connection failure, 1 cancelled, 0 other failure.
 */
public class CSHttpResponse {
	private int status;
	private byte[] resultData;

	CSHttpResponse(int status, byte[] resultData) {
		this.status = status;
		this.resultData = resultData;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * True when the response body was read into memory (status 3).
	 */
	public boolean isMemoryData() {
		return resultData != null;
	}

	/**
	 * The whole response body as received (the server sends UTF-8 text), or null.
	 */
	public byte[] getResultData() {
		return resultData;
	}
}
