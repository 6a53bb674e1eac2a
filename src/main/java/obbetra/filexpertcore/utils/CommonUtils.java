package obbetra.filexpertcore.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import obbetra.filexpert.util.FeUtil;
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

	/** The Google accounts on the device. */
	public static List<Account> getAccounts(Context context) {
		return Arrays.asList(AccountManager.get(context).getAccountsByType("com.google"));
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

	/** Brings the files of the older safe box folder, when there is one, into its current naming. */
	public static void resetOldSafeFiles(Context context) {
		if (FeUtil.isOldsafebox()) {
			FeUtil.RestoreSafeboxData(FeUtil.getSafeBoxDirName());
		}
	}

	public static String getCachePath() {
		return getContext().getCacheDir().getAbsolutePath();
	}

	/** The path of the file name in the app's cache folder. */
	public static String getCachePath(String name) {
		return getCachePath() + File.separator + name;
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

	/** True while the device is on a Wi-Fi network. */
	public static boolean isWifiConnected(Context context) {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
	}

	/** True while the device offers a Wi-Fi hotspot. */
	public static boolean isWifiApEnabled(Context context) {
		try {
			Object wifi = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return (Boolean) wifi.getClass().getMethod("isWifiApEnabled").invoke(wifi);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isHotspotEnabled(Context context) {
		return isWifiApEnabled(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return InputValidator.isNetworkAvailable(context);
	}

	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when the device can send text messages. */
	public static boolean canSendSms(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static android.graphics.drawable.Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	public static void showToastRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showErrorToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showTip(Context context, int resId) {
		showToast(context, resId);
	}

	/** Tells the user there is no network, in a dialog over an activity. */
	public static void showNoNetworkDialog(Context context) {
		showMessage(context, context.getString(obbetra.filexpert.R.string.network_no_connection), null, null);
	}

	/** A duration in ms as m:ss, or h:mm:ss from an hour up. */
	public static String formatTime(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
				: String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/** A time in ms as the date and time of the device's locale. */
	public static String formatDateTime(long millis) {
		return java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(millis));
	}

	/** The app's own data folder. */
	public static String getDataDirPath() {
		return getContext().getApplicationInfo().dataDir;
	}

	/** A new file name from the time now. */
	public static String newFileName() {
		return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new java.util.Date());
	}

	/** The icon of the app an apk file installs, or null. */
	public static android.graphics.drawable.Drawable getApkIcon(PackageManager packageManager, String apkPath) {
		android.content.pm.PackageInfo info = packageManager.getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			return null;
		}
		info.applicationInfo.sourceDir = apkPath;
		info.applicationInfo.publicSourceDir = apkPath;
		return info.applicationInfo.loadIcon(packageManager);
	}

	/** The app's own folder on the storage, which file lists leave out. */
	public static String getExcludedPath() {
		return android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/.FileExpert";
	}

	/** Where deleted files wait in the recycle bin. */
	public static String getRecycleBinPath() {
		return getExcludedPath() + "/recyclebin";
	}

	/** The MIME types of the extensions, joined with commas. */
	public static String getMimeTypeList(String[] extensions) {
		StringBuilder types = new StringBuilder();
		for (String extension : extensions) {
			if (types.length() > 0) {
				types.append(',');
			}
			types.append(MimeUtils.getMimeTypeByName("a." + extension));
		}
		return types.toString();
	}

	/** True for a path on a volume other than the primary storage (written through its own API). */
	public static boolean isSpecialPath(String path) {
		for (String volume : MimeUtils.getStorageVolumes()) {
			if (path.startsWith(volume + "/")) {
				return true;
			}
		}
		return false;
	}

	/** The address of this device on the hotspot it offers, or "" when it offers none. */
	public static String getWifiApAddress() {
		if (!isWifiApEnabled(getContext())) {
			return "";
		}
		try {
			for (java.net.NetworkInterface network : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
				String name = network.getName();
				if (!name.startsWith("ap") && !name.startsWith("wlan") && !name.startsWith("swlan")) {
					continue;
				}
				for (java.net.InetAddress address : java.util.Collections.list(network.getInetAddresses())) {
					if (address instanceof java.net.Inet4Address && address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
