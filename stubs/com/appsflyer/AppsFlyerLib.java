package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for the AppsFlyer analytics SDK (not served by Maven Central): the app reports its
 * activities' resume and pause to it; here nothing is sent anywhere.
 */
public class AppsFlyerLib {

	public static void onActivityResume(Context context) {
	}

	public static void onActivityPause(Context context) {
	}
}
