package obbetra.filexpert.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Installed packages, for the screens that point to other apps (the store, plug-ins).
 */
public class PackageUtils {

	public static boolean isPackageInstalled(String packageName, PackageManager pm) {
		return isInstalled(packageName, pm, 0);
	}

	public static boolean isInstalled(String packageName, PackageManager pm) {
		return isInstalled(packageName, pm, 0);
	}

	/** Whether the package is installed with at least versionCode. */
	public static boolean isInstalled(String packageName, PackageManager pm, int versionCode) {
		try {
			return pm.getPackageInfo(packageName, 0).versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** What an APK file holds, or null when it is none. */
	public static PackageInfo getPackageArchiveInfo(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
	}

	/** Remembers that the package was uninstalled ("removed_" + name), for the app lists. */
	public static void markRemoved(Context context, String packageName) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("removed_" + packageName, System.currentTimeMillis()).apply();
	}
}
