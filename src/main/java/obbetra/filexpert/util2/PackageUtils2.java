/*
 * Asks PackageManager whether packages are installed and looks up this app's own package data, and
 * builds an intent that opens a package's page in the Play Store app. Each lookup swallows
 * failures and reports them as false, as an empty version name or as a null package name, instead
 * of throwing.
 */
package obbetra.filexpert.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtils2 {
    /**
     * The intent is bound to the com.android.vending package, so starting it throws
     * ActivityNotFoundException when that app is absent; call isGooglePlayInstalled first to avoid
     * this.
     */
    public static Intent buildMarketIntent(String packageName) {
        String s = "market://details?id=" + packageName;
        Intent result = new Intent();
        result.setAction("android.intent.action.VIEW");
        result.setPackage("com.android.vending");
        result.setData(Uri.parse(s));
        return result;
    }

    public static boolean isGooglePlayInstalled(Context context) {
        // A null context gives false without touching PackageManager.
        return context != null && PackageUtils2.isPackageInstalled("com.android.vending", context.getPackageManager(), 0);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // Passes a fixed flags value. Only whether a PackageInfo comes back matters here, not
        // which extra fields the flags fill in.
        return PackageUtils2.isPackageInstalled(packageName, packageManager, 8337);
    }

    /**
	 * 检查包是否已经安装
	 * 
	 * @param packageName
	 * @param packageManager
	 * @param flags
	 * @return
	 */
	public static boolean isPackageInstalled(String packageName, PackageManager packageManager, int flags) {
		boolean isInstalled = false;
		// Any exception, including NameNotFoundException for an unknown package, leaves the result
		// false.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
			if (packageInfo != null) {
				isInstalled = true;
			}
		} catch (Exception e) {
		}
		return isInstalled;
	}
	
	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			String pkName = context.getPackageName();
			// A failure is printed and leaves the empty default, so callers get an empty string
			// rather than null, unless versionName is itself null.
			versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 获取软件包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context) {
		String packageName = null;
		try {
			String pkName = context.getPackageName();
			// Looks up this app's own package, so on success this equals context.getPackageName();
			// any failure returns null.
			packageName = context.getPackageManager().getPackageInfo(pkName, 0).packageName;
		} catch (Exception e) {
		}
		return packageName;
	}
}
