/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): HTTP basic authorization with the account's name and password. */
package com.ubuntuone.api.sso.authorizer;

import android.util.Base64;

import org.apache.http.client.methods.HttpUriRequest;

import java.nio.charset.StandardCharsets;

public class BasicAuthorizer implements Authorizer {
	private final String credentials;

	public BasicAuthorizer(String username, String password) {
		credentials = Base64.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	@Override
	public void signRequest(HttpUriRequest request) {
		request.setHeader("Authorization", "Basic " + credentials);
	}
}
