/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its vendored ApiHandle uses. */
package com.sybedor.openapi.model;

/** A user's token pair, the folder the app may use and the user's id. */
public class AuthInfo {
	private final String oauthToken;
	private final String oauthTokenSecret;
	private final String chargedDir;
	private long user_id;

	public AuthInfo(String oauthToken, String oauthTokenSecret, String chargedDir, long userId) {
		this.oauthToken = oauthToken;
		this.oauthTokenSecret = oauthTokenSecret;
		this.chargedDir = chargedDir;
		this.user_id = userId;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public void setUser_id(long userId) {
		this.user_id = userId;
	}
}
