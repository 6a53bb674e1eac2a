/* Stand-in for the KDrive open API SDK (com.sybedor.openapi); the service is closed: sign-in never succeeds and every call throws. */
package com.sybedor.openapi.session;

import com.sybedor.openapi.model.TokenPair;

public class Session {
	public enum Root {
		APP_FOLDER
	}

	public TokenPair token;

	public void setAuthToken(String key, String secret) {
		token = new TokenPair(key, secret);
	}

	public void unAuth() {
		token = null;
	}

	public boolean isAuth() {
		return token != null;
	}
}
