package obbetra.filexpert.util;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.LocaleUtils;

/**
 * Small app-wide services of the older screens: messages, the storages and the app's folders.
 */
public class AppUtils {

	/** Whether the gallery is on screen. */
	public static boolean inGallery;

	/** Applies the settings every screen follows: its language. */
	public static void applySettings(Activity activity, AppSettings2 settings) {
		LocaleUtils.applyLocale(activity);
	}

	public static void init(Activity activity, AppSettings2 settings) {
		applySettings(activity, settings);
	}

	public static void showToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int messageId) {
		showToast(FeApp.getInstance(), messageId);
	}

	public static void showToastText(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showGlobalToast(int messageId) {
		showToast(FeApp.getInstance(), messageId);
	}

	public static void showMessage(int messageId) {
		Toast.makeText(FeApp.getInstance(), messageId, Toast.LENGTH_LONG).show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showMessageIn(Activity activity, int messageId) {
		Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
	}

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getPrimaryStoragePath() {
		return StoragePaths.getPrimaryStorage();
	}

	public static String getSecondaryStoragePath() {
		return StoragePaths.getSecondaryStorage();
	}

	public static String getExternalSdPath() {
		return StoragePaths.getSecondaryStorage();
	}

	public static boolean isPrimaryStorageAvailable() {
		return hasExternalStorage();
	}

	public static boolean isSecondaryStorageAvailable() {
		String p = getSecondaryStoragePath();
		return p != null && new File(p).canRead();
	}

	public static String getPrimaryDownloadPath() {
		return new File(getPrimaryStoragePath(), FileUtils2.APP_FOLDER + "/download").getPath();
	}

	public static String getSecondaryDownloadPath() {
		String p = getSecondaryStoragePath();
		return p == null ? null : new File(p, FileUtils2.APP_FOLDER + "/download").getPath();
	}

	public static String getDefaultSavePath() {
		return FileUtils2.getDefaultDownloadPath();
	}

	/** Where a folder chooser starts: the primary storage. */
	public static String getStartPath() {
		return getPrimaryStoragePath();
	}

	public static String getCacheRoot() {
		return FileUtils2.getCacheDirectory().getPath();
	}

	public static String getDataPath() {
		return FileUtils2.getInternalRoot();
	}

	public static String getTempDir() {
		return FileUtils2.getSecondaryTempDir().getPath();
	}

	public static String getUniqueFilePath(String path) {
		return FileUtils.getUniquePath(path);
	}

	public static boolean deleteFile(File file) {
		return FileUtils.delete(file.getPath());
	}

	/** Whether text saved under this name goes out as a stream of its own format (PDF). */
	public static boolean useStreamOutput(String name) {
		return name != null && name.toLowerCase(java.util.Locale.US).endsWith(".pdf");
	}

	/** Sends the file with whatever app the user picks. */
	public static void shareFile(String path, Activity activity, boolean isTemp) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType(FileUtils.getMimeType(path));
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(send, null));
	}

	/** Makes the folder that files received by NFC tap land in. */
	public static void prepareNfcSharing() {
		new File(getTempDir()).mkdirs();
	}

	/** The FTP service has stopped. */
	public static void onFtpServerStopped() {
		ServerController.onFtpStopped();
	}
}
