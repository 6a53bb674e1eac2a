/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.sso.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateResponse {
	private final JSONObject json;

	public AuthenticateResponse(JSONObject json) throws JSONException {
		this.json = json;
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getToken() {
		return json.optString("token", null);
	}

	public String getTokenSecret() {
		return json.optString("token_secret", null);
	}

	public String getConsumerKey() {
		return json.optString("consumer_key", null);
	}

	public String getConsumerSecret() {
		return json.optString("consumer_secret", null);
	}
}
