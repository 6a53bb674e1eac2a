/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.sso.authorizer;

import com.ubuntuone.api.sso.exceptions.TimeDriftException;
import com.ubuntuone.api.sso.model.AuthenticateResponse;

import oauth.signpost.signature.OAuthMessageSigner;

import org.apache.http.client.HttpClient;

public class OAuthAuthorizer implements Authorizer {
	public OAuthAuthorizer(AuthenticateResponse token) {
	}

	public OAuthAuthorizer(AuthenticateResponse token, OAuthMessageSigner signer) {
	}

	public static void syncTimeWithSSO(HttpClient client) throws TimeDriftException {
		throw new TimeDriftException("Ubuntu One is not available");
	}

	public static void syncTimeWithU1(HttpClient client) throws TimeDriftException {
		throw new TimeDriftException("Ubuntu One is not available");
	}
}
