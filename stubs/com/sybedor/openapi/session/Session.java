/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its client SybedorAPI uses. */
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
