package com.valvolio.java;

import android.util.Log;

/**
 * Logger of the library code: messages go to the Android log under the given tag.
 */
public class Logger {

	public static final String TAG = "FE";

	public static void log(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void logMessage(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logException(Throwable tr) {
		Log.e(TAG, String.valueOf(tr), tr);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
