package obbetra.filexpertcore.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Questions about the apps installed on the device. */
public class AppUtilsHelper {
	private static AppUtilsHelper instance;
	private final Context context;

	private AppUtilsHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppUtilsHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AppUtilsHelper(context);
		}
		return instance;
	}

	public boolean isInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
