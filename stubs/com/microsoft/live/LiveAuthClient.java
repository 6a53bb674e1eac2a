/* Stand-in for the Microsoft Live SDK (com.microsoft.live): sign-in is not rebuilt, so initialize and login report onAuthError and every call of the connect client fails with LiveOperationException. */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;

public class LiveAuthClient {
	public LiveAuthClient(Context context, String clientId) {
	}

	public void initialize(Object userState, Iterable<String> scopes, LiveAuthListener listener) {
		listener.onAuthError(new LiveAuthException("Live sign-in is not available"), userState);
	}

	public void login(Object userState, Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
		listener.onAuthError(new LiveAuthException("Live sign-in is not available"), userState);
	}

	public void logout(Object userState, LiveAuthListener listener) {
		if (listener != null) {
			listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, userState);
		}
	}
}
