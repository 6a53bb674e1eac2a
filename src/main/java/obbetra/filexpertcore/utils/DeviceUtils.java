package obbetra.filexpertcore.utils;

import android.os.Build;

/** The Android version the app runs on. */
public class DeviceUtils {

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
