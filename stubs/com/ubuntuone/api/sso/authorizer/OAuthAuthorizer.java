/*
 * Stand-in for the Ubuntu One API library (com.ubuntuone.api): OAuth 1.0 with the PLAINTEXT signature over the stored
 * token; the sign-in's time syncs are not rebuilt (they fail).
 */
package com.ubuntuone.api.sso.authorizer;

import com.ubuntuone.api.sso.exceptions.TimeDriftException;
import com.ubuntuone.api.sso.model.AuthenticateResponse;

import oauth.signpost.signature.OAuthMessageSigner;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class OAuthAuthorizer implements Authorizer {
	private final AuthenticateResponse token;

	public OAuthAuthorizer(AuthenticateResponse token) {
		this.token = token;
	}

	public OAuthAuthorizer(AuthenticateResponse token, OAuthMessageSigner signer) {
		this(token);
	}

	@Override
	public void signRequest(HttpUriRequest request) {
		request.setHeader("Authorization", "OAuth oauth_consumer_key=\"" + token.getConsumerKey() + "\", oauth_token=\""
				+ token.getToken() + "\", oauth_signature_method=\"PLAINTEXT\", oauth_signature=\""
				+ token.getConsumerSecret() + "&" + token.getTokenSecret() + "\"");
	}

	public static void syncTimeWithSSO(HttpClient client) throws TimeDriftException {
		throw new TimeDriftException("Ubuntu One is not available");
	}

	public static void syncTimeWithU1(HttpClient client) throws TimeDriftException {
		throw new TimeDriftException("Ubuntu One is not available");
	}
}
