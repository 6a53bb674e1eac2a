/*
 * Creates Android connections. Each one gets a new DefaultWebConnection whose user agent describes
 * the Android release, locale, device model and SDK version, and is then added to the inherited
 * connections list. createConnection only delegates to createConnection_2 and returns the result
 * as the base type.
 */
package com.garrivex.sdk.android;

import android.os.Build;

import com.garrivex.sdk.MCConnection;
import com.garrivex.sdk.MCManager;
import com.garrivex.sdk.util.DefaultWebConnection;
import com.garrivex.sdk.util.WebConnection;

import java.util.Locale;

public class AndroidMCManager extends MCManager {
	
	public static final String SDK_VERSION = "1.0";
	
	public static MCConnection createConnection(String appKey,String appSecret)
	{
		return createConnection_2(appKey, appSecret);
	}
	
	private static WebConnection getWebConnection() {
		WebConnection webConnection = new DefaultWebConnection();
		String androidVersion = Build.VERSION.RELEASE;
		String localized = Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry();
		String deviceInfo = Build.MODEL;
		String userAgent = "MCSDK-" + SDK_VERSION;
		// For example, release 13, locale en-US and model Pixel 7 give "Default HttpClient;
		// Android 13; en-US; Pixel 7 MCSDK-1.0".
		webConnection.setUserAgent("Default HttpClient; Android " + androidVersion + "; "
				+ localized + "; " + deviceInfo + " " + userAgent);
		return webConnection;
	}
	
	public static AndroidMCConnection createConnection_2(String appKey,String appSecret)
	{
		AndroidMCConnection connection = new AndroidMCConnection(appKey,appSecret,getWebConnection());
		// Locking MCManager.class keeps concurrent creations from adding to the shared static list
		// at the same time.
		synchronized (MCManager.class) {
			connections.add(connection);
		}
		return connection;
	}


}
