package obbetra.filexpert.util;

import android.os.Build;

/**
 * Facts about the device for feedback and screens that depend on the Android version.
 */
public class DeviceInfo {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getOsVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getPhoneInfo() {
		return SysInfo.getSysInfo();
	}
}
