/* Stand-in for the Box Android library v1 (com.box.androidlib): the service it talks to is not rebuilt, so sign-in is cancelled and every account call fails with IOException. */
package com.box.androidlib.DAO;

public class User {
	private String login;

	public String getLogin() {
		return login;
	}
}
