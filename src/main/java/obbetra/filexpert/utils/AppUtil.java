/*
 * Helpers that reach into other installed packages: they read properties files from a package's
 * assets, hash its signing certificates and launch one of its activities. All four public launch
 * methods forward to run_App, which falls back to FileLister's instance when no Activity is given
 * and does nothing if neither is available.
 */
package obbetra.filexpert.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.VfsFileOperator;

/**
 * 
 * @说明: 应用程序相关
 *
 */
public class AppUtil {

	/**
	 * 
	 * @param packageName 应用包名
	 * @param fileNames 文件列表 路径相对于应用的Asset
	 * @param context 上下文
	 * @return 应用配置文件信息
	 * @throws NameNotFoundException
	 * @throws IOException
	 */
	public static Map<String, Properties> getProperties(String packageName,
			String[] fileNames, Context context)
			throws NameNotFoundException, IOException {
		// Returns null when packageName or fileNames is null, or when no context can be found.
		// Otherwise it returns a map from each file name to its loaded Properties, where a
		// repeated name keeps the later load. A missing package or asset throws out of the loop,
		// so no partial map is returned.
		Map<String, Properties> result = null;

		if (packageName != null && fileNames != null) {
			if (context == null) {
				context = FileLister.getInstance();
				if (context == null) {
					return result;
				}
			}

			result = new HashMap<String, Properties>();

			int size = fileNames.length;
			for (int i = 0; i < size; i++) {
				// Each asset is opened from a context of the other package, created with
				// CONTEXT_IGNORE_SECURITY. Closing in finally releases the stream even when load
				// fails.
				InputStream in = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY).getAssets()
						.open(fileNames[i]);
				try {
					Properties pro = new Properties();
					pro.load(in);
					result.put(fileNames[i], pro);
				} finally {
					VfsFileOperator.closeIO(in);
				}
			}
		}

		return result;
	}

	/**
	 * Returns an empty string when the package is not found or has no signatures. Otherwise it
	 * joins each signature's char string in order and hashes the result, so signatures "ab" and
	 * "cd" give the MD5 hex of "abcd".
	 */
	public static String getSignatureMd5(PackageManager pm, String packageName) {
		String s = "";

		PackageInfo packageInfo = null;

		try {
			// 通过包名获取要操作的应用程序信息
			packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e) {
			return s;
		}

		Signature[] sig = packageInfo.signatures;

		if (sig == null || sig.length == 0) {
			s = "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < sig.length; i++) {
				sb.append(sig[i].toCharsString());
			}

			s = SecurityUtil.computeMd5(sb.toString());
		}

		return s;
	}

	//run or runForResult
	private static void run_App(String packageName, String activityName,
			Activity activity, Map<String, String> map, boolean toLoadResult,
			int requestCode) {
		if (packageName != null && activityName != null
				&& packageName.length() != 0 && activityName.length() != 0) {
			if (activity == null) {
				activity = FileLister.getInstance();
				if (activity == null) {
					return;
				}
			}
			Intent i = new Intent();

			// The class name is the package, a dot, then activityName, so "com.demo" and "Main"
			// give "com.demo.Main"; activityName must therefore be relative to the package.
			i.setClassName(packageName, packageName + "." + activityName);

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Intent.ACTION_MAIN);

			if (map != null && !map.isEmpty()) {
				Iterator<Entry<String, String>> ite = map.entrySet().iterator();

				Entry<String, String> en;

				while (ite.hasNext()) {
					en = ite.next();
					i.putExtra(en.getKey(), en.getValue());
				}
			}

			try {
				if (toLoadResult) {
					activity.startActivityForResult(i, requestCode);
				} else {
					activity.startActivity(i);
				}
			} catch (Throwable th) {
				FeUtil.showToast(activity, R.string.operate_failed);
			}

		}
	}

	public static void runApp(String packageName, String activityName,
			Activity activity) {
		run_App(packageName, activityName, activity, null, false, 0);
	}

	public static void runApp(String packageName, String activityName,
			Activity activity, Map<String, String> map) {
		run_App(packageName, activityName, activity, map, false, 0);
	}

	public static void runAppForResult(String packageName,
			String activityName, Activity activity, int requestCode) {
		run_App(packageName, activityName, activity, null, true, requestCode);
	}

	public static void runAppForResult(String packageName,
			String activityName, Activity activity, Map<String, String> map,
			int requestCode) {
		run_App(packageName, activityName, activity, map, true, requestCode);
	}
}
