/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): a class its file API U1FileAPI uses. */
package com.ubuntuone.api.files.util;

public class U1Failure {
	private final String message;
	private final int statusCode;

	public U1Failure(String message, int statusCode) {
		this.message = message;
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return message + " (" + statusCode + ")";
	}
}
