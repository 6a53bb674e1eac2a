/* Stand-in for the Microsoft Live SDK (com.microsoft.live): sign-in is not rebuilt, so initialize and login report onAuthError and every call of the connect client fails with LiveOperationException. */
package com.microsoft.live;

import org.json.JSONObject;

import java.io.InputStream;

public class LiveConnectClient {
	private static final String UNAVAILABLE = "Live is not available";

	public LiveConnectClient(LiveConnectSession session) {
	}

	public LiveOperation get(String path) throws LiveOperationException {
		throw new LiveOperationException(UNAVAILABLE);
	}

	public void getAsync(String path, LiveOperationListener listener) {
		listener.onError(new LiveOperationException(UNAVAILABLE), null);
	}

	public LiveOperation put(String path, JSONObject body) throws LiveOperationException {
		throw new LiveOperationException(UNAVAILABLE);
	}

	public LiveOperation post(String path, JSONObject body) throws LiveOperationException {
		throw new LiveOperationException(UNAVAILABLE);
	}

	public LiveOperation delete(String path) throws LiveOperationException {
		throw new LiveOperationException(UNAVAILABLE);
	}

	public LiveOperation copy(String path, String destination) throws LiveOperationException {
		throw new LiveOperationException(UNAVAILABLE);
	}

	public LiveDownloadOperation download(String path) throws LiveOperationException {
		throw new LiveOperationException(UNAVAILABLE);
	}

	public LiveOperation upload(String path, String filename, InputStream input) throws LiveOperationException {
		throw new LiveOperationException(UNAVAILABLE);
	}
}
