package obbetra.filexpert.util2;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device and the installed app.
 */
public class DeviceInfo {

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/** Whether permissions are asked for at run time (Android 6 and later). */
	public static boolean isRuntimePermissionRequired() {
		return Build.VERSION.SDK_INT >= 23;
	}

	public static boolean isRuntimePermissionSupported() {
		return isRuntimePermissionRequired();
	}

	/** Whether accounts of other apps may be added from here (Android 6 asks first). */
	public static boolean isAddAccountSupported() {
		return Build.VERSION.SDK_INT >= 14;
	}

	/** Devices whose vendor system keeps apps from writing to removable storage. */
	public static boolean isRestrictedDevice() {
		return Build.VERSION.SDK_INT == 19;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
