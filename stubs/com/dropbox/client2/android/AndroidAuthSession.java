/* Stand-in for the Dropbox SDK v1 (com.dropbox.client2): that API is retired, so no sign-in succeeds and every call fails with DropboxException. */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.Locale;

public class AndroidAuthSession implements Session {
	private final AppKeyPair appKeyPair;
	private final AccessType accessType;
	private AccessTokenPair accessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		this(appKeyPair, type, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		this.appKeyPair = appKeyPair;
		this.accessType = type;
		this.accessTokenPair = accessTokenPair;
	}

	/** Sign-in is not available: nothing is started. */
	public void startAuthentication(Context context) {
	}

	public boolean authenticationSuccessful() {
		return false;
	}

	public String finishAuthentication() throws IllegalStateException {
		throw new IllegalStateException("Dropbox sign-in is not available");
	}

	public AppKeyPair getAppKeyPair() {
		return appKeyPair;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public String getContentServer() {
		return "api-content.dropbox.com";
	}
}
