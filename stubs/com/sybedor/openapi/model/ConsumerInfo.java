/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its vendored ApiHandle uses. */
package com.sybedor.openapi.model;

/** The app's consumer key and secret. */
public class ConsumerInfo {
	private final String oauthConsumerKey;
	private final String oauthConsumerSecret;

	public ConsumerInfo(String oauthConsumerKey, String oauthConsumerSecret) {
		this.oauthConsumerKey = oauthConsumerKey;
		this.oauthConsumerSecret = oauthConsumerSecret;
	}

	public String getOauthConsumerKey() {
		return oauthConsumerKey;
	}

	public String getOauthConsumerSecret() {
		return oauthConsumerSecret;
	}
}
