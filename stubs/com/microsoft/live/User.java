/* Stand-in for the Microsoft Live SDK (com.microsoft.live): sign-in is not rebuilt, so initialize and login report onAuthError and every call of the connect client fails with LiveOperationException. */
package com.microsoft.live;

import org.json.JSONObject;

public class User {
	private final JSONObject user;

	public User(JSONObject user) {
		this.user = user;
	}

	public String getName() {
		return user.optString("name");
	}
}
