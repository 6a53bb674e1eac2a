/* Stand-in for the KDrive open API SDK (com.sybedor.openapi); the service is closed: sign-in never succeeds and every call throws. */
package com.sybedor.openapi.session;

public class OauthSession extends Session {
	public OauthSession(String consumerKey, String consumerSecret, Root root) {
	}
}
