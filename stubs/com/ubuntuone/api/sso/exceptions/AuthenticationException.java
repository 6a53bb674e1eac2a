/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.sso.exceptions;

public class AuthenticationException extends Exception {
	public AuthenticationException(String message) {
		super(message);
	}
}
