package obbetra.filexpert.activity.login;

import java.util.ArrayList;

/**
 * Who is logged in to the app's cloud account, and the accounts waiting for their first backup
 * after a login.
 */
public class LoginSession {
	private static boolean loggedIn;
	private static boolean pendingSync;
	private static final ArrayList<String> accounts = new ArrayList<String>();

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean loggedIn) {
		LoginSession.loggedIn = loggedIn;
	}

	/** The accounts to offer a backup for; emptied once offered. */
	public static ArrayList<String> getAccounts() {
		return accounts;
	}

	public static boolean hasPendingSync() {
		return pendingSync;
	}

	public static void setPendingSync(boolean pendingSync) {
		LoginSession.pendingSync = pendingSync;
	}
}
