/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.sso;

import com.ubuntuone.api.sso.authorizer.Authorizer;
import com.ubuntuone.api.sso.exceptions.AccountException;
import com.ubuntuone.api.sso.exceptions.AuthenticationException;
import com.ubuntuone.api.sso.exceptions.TimeDriftException;
import com.ubuntuone.api.sso.exceptions.U1PingException;
import com.ubuntuone.api.sso.model.AccountResponse;
import com.ubuntuone.api.sso.model.AuthenticateResponse;

import java.io.IOException;

import org.apache.http.client.HttpClient;

public class U1AuthAPI {
	public U1AuthAPI(String packageName, String version, HttpClient client, Authorizer authorizer) {
	}

	public void setAuthorizer(Authorizer authorizer) {
	}

	public AuthenticateResponse authenticate(String tokenName)
			throws AuthenticationException, TimeDriftException, IOException {
		throw new AuthenticationException("Ubuntu One is not available");
	}

	public AccountResponse me() throws AccountException {
		throw new AccountException("Ubuntu One is not available");
	}

	public void pingUbuntuOne(String username) throws U1PingException {
		throw new U1PingException("Ubuntu One is not available");
	}
}
