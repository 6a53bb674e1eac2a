/* Stand-in for the Dropbox SDK v1 (com.dropbox.client2): that API is retired, so no sign-in succeeds and every call fails with DropboxException. */
package com.dropbox.client2.session;

import java.util.Locale;

public interface Session {
	enum AccessType {
		DROPBOX("dropbox"), APP_FOLDER("sandbox");

		private final String urlPart;

		AccessType(String urlPart) {
			this.urlPart = urlPart;
		}

		@Override
		public String toString() {
			return urlPart;
		}
	}

	AppKeyPair getAppKeyPair();

	AccessTokenPair getAccessTokenPair();

	AccessType getAccessType();

	Locale getLocale();

	String getContentServer();
}
