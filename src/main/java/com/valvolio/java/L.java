package com.valvolio.java;

import android.util.Log;

/**
 * The app's debug log: d() writes at debug level, the *Frank variants log under the developer tag.
 */
public class L {

	public static final String FRANK = "Frank";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void dFrank(String msg) {
		Log.d(FRANK, String.valueOf(msg));
	}

	public static void wFrank(Throwable tr) {
		Log.w(FRANK, tr);
	}

	public static void wFrank(String msg) {
		Log.w(FRANK, String.valueOf(msg));
	}
}
