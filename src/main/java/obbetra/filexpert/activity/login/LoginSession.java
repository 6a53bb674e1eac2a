package obbetra.filexpert.activity.login;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;

import obbetra.filexpert.R;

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

	/** The sign-in platform for each platform icon of the login list. */
	public static HashMap<Integer, Class<?>> getPlatformClasses() {
		HashMap<Integer, Class<?>> classes = new HashMap<Integer, Class<?>>();
		classes.put(R.drawable.facebook, Facebook.class);
		classes.put(R.drawable.twitter, Twitter.class);
		classes.put(R.drawable.qq, QQ.class);
		classes.put(R.drawable.weibo, SinaWeibo.class);
		return classes;
	}
}
