/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): the session of an app's consumer key and a user's token. */
package com.sybedor.openapi.session;

public class OauthSession extends Session {
	public final String consumerKey;
	public final String consumerSecret;

	public OauthSession(String consumerKey, String consumerSecret, Root root) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
