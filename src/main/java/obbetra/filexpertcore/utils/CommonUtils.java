package obbetra.filexpertcore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;

/**
 * Helpers shared by the screens of the app.
 */
public class CommonUtils {

	public static boolean isChineseLocale() {
		return LocaleUtils.isChineseLocale();
	}

	private static Context appContext;

	/** Keeps the application context for the helpers that are given none. */
	public static void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public static void initActivity(android.app.Activity activity) {
		init(activity);
	}

	public static void setupActivity(android.app.Activity activity) {
		init(activity);
	}

	/** The running application's context, else the one init was given. */
	public static Context getContext() {
		try {
			Context application = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			if (application != null) {
				return application;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appContext;
	}

	/** Default settings written on the first start. */
	public static void initDefaults() {
	}

	/** Work of a start of an unchanged version (the first start after an install or update skips it). */
	public static void onRegularStart() {
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId) {
		showToast(getContext(), resId);
	}

	public static void toast(int resId) {
		showToast(getContext(), resId);
	}

	public static void showMessage(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showMessage(Context context, String text) {
		showToast(context, text);
	}

	public static void showMessage(int resId) {
		showToast(getContext(), resId);
	}

	public static int dpToPx(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static int dipToPx(int dp, Context context) {
		return dpToPx(dp, context);
	}

	public static int spToPx(int sp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getStringRes(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getResString(Context context, int resId) {
		return context.getString(resId);
	}

	/**
	 * The folder an archive's entries are taken out to while the archive is browsed; it is emptied
	 * when the list leaves the archive.
	 */
	public static String getLocalRoot() {
		return getTempFilePath();
	}

	/** The local path a provider URI stands for, asked of the provider behind it. */
	public static String getPathFromUri(FeContentProviderClient client, Uri uri) {
		String path = client.getFilePath(uri);
		return path != null ? path : uri.getPath();
	}

	/** A path without a trailing separator ("/" stays). */
	public static String formatPath(String path) {
		if (path == null) {
			return null;
		}
		while (path.length() > 1 && path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/** A byte count as text: 512 B, 1.5 KB, 2.00 MB ... */
	public static String formatFileSize(long size) {
		return formatFileSize(size, true);
	}

	public static String formatFileSize(long size, boolean withUnit) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		String number = unit == 0 ? String.valueOf(size) : String.format(Locale.US, "%.2f", value);
		return withUnit ? number + " " + units[unit] : number;
	}

	public static String formatSize(long size, boolean withUnit) {
		return formatFileSize(size, withUnit);
	}

	/** Tells the media store that path is gone. */
	public static void notifyDeleted(Context context, String path, String mimeType) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	public static void updateMediaPath(Context context, String path, String mimeType) {
		notifyDeleted(context, path, mimeType);
	}

	public static void handleDeletedFile(Context context, String path, String mimeType) {
		notifyDeleted(context, path, mimeType);
	}

	public static void notifyFileAdded(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	/** Work at the main screen's exit: the temporary files go. */
	public static void cleanup(Context context) {
		deletePath(getTempRoot());
	}

	/** The app's folder of temporary files. */
	public static String getTempRoot() {
		return getContext().getCacheDir().getAbsolutePath() + File.separator + "temp";
	}

	public static String getCachePath() {
		return getContext().getCacheDir().getAbsolutePath();
	}

	public static String getTempFilePath() {
		return getCachePath() + File.separator + "archive";
	}

	public static boolean deletePath(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deletePath(child.getAbsolutePath());
			}
		}
		return file.delete();
	}

	public static boolean isMediaMimeType(String mimeType) {
		return mimeType != null
				&& (mimeType.startsWith("image") || mimeType.startsWith("video") || mimeType.startsWith("audio"));
	}

	public static boolean isValidEmail(String email) {
		return InputValidator.isEmail(email);
	}

	/** A message the user closes: a dialog (with its title, if any) over an activity, else a toast. */
	public static void showMessage(Context context, String message, String title,
			android.content.DialogInterface.OnClickListener listener) {
		if (context instanceof android.app.Activity) {
			new android.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(android.R.string.ok, listener).show();
		} else {
			showToast(context, message);
		}
	}

	/** Where the WeChat app keeps the files it received, on the primary storage. */
	public static String getWeixinPath() {
		return android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg";
	}

	public static String getWeixinDirectory() {
		return getWeixinPath();
	}

	/** The id of the provider behind a list's URI (3 photos, 4 videos, ...). */
	public static int getFileCategory(FeContentProviderClient client, Uri uri) {
		return client.getContentProviderId(uri);
	}
}
