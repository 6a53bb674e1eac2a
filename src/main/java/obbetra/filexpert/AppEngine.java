/*
 * Static holder for the application context and the FileLister instance, plus helpers that read a
 * package's version through PackageManager; the getters return null until the matching setters
 * have run.
 */
package obbetra.filexpert;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppEngine {

	static FileLister instance;
	static Context applicationContext;

	/**
	 * Returns 0 when the package is not installed, because NameNotFoundException is swallowed and
	 * n keeps its start value.
	 */
	public static int getVersionCode(String strPackage, PackageManager pm) {
		int n = 0;
		try {
			n = pm.getPackageInfo(strPackage,
					PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return n;
	}

	/**
	 * Returns null for a package that is not found.
	 */
	public static String getVersion(String strPackage, PackageManager pm) {
		String strVersion = null;
		try {
			strVersion = pm.getPackageInfo(strPackage,
					PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return strVersion;
	}

	public static void setApplicationContext(Context context) {
		applicationContext = context;

	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setMainActivity(FileLister fl) {
		instance = fl;
	}

	public static FileLister getMainActivity() {
		return instance;
	}

	/**
	 * Builds a fresh Me_Settings on each call from the stored FileLister, so setMainActivity must
	 * run first.
	 */
	public static Me_Settings getSetting() {
		return new Me_Settings(instance);
	}

}
