/* Stand-in for the Dropbox SDK v1 (com.dropbox.client2): that API is retired, so no sign-in succeeds and every call fails with DropboxException. */
package com.dropbox.client2.session;

public class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
