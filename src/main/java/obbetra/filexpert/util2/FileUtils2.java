package obbetra.filexpert.util2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import obbetra.filexpert.FeApp;

/**
 * The app's folders: "FileExpert" on the primary storage for what the user sees (downloads,
 * backups), the app's own files and cache folders for data and temporary files.
 */
public class FileUtils2 {

	public static final String APP_FOLDER = "FileExpert";
	private static final String TAG = "FileExpert";

	private static Context context() {
		return FeApp.getInstance();
	}

	private static File dir(File d) {
		if (!d.isDirectory()) d.mkdirs();
		return d;
	}

	public static void log(String tag, String msg) {
		Log.d(TAG, tag + " " + msg);
	}

	public static void logMessage(String tag, String msg) {
		Log.i(TAG, tag + " " + msg);
	}

	/** The primary storage's root. */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The app's folder on the primary storage. */
	public static String getExternalRoot() {
		return dir(new File(getRootPath(), APP_FOLDER)).getPath();
	}

	/** The app's private files folder. */
	public static String getInternalRoot() {
		return context().getFilesDir().getPath();
	}

	/** Where the older lister kept its folders (".FileExpert" on the primary storage). */
	public static String getLegacyRoot() {
		return new File(getRootPath(), ".FileExpert").getPath();
	}

	/** Where the app's databases of its own (safe box) live. */
	public static String getBaseDir() {
		return dir(new File(getInternalRoot(), "base")).getPath();
	}

	public static String getDefaultPath() {
		return getExternalRoot();
	}

	public static String getDefaultDownloadPath() {
		return dir(new File(getExternalRoot(), "download")).getPath();
	}

	public static String getDownloadDir() {
		return getDefaultDownloadPath();
	}

	public static String getDefaultBackupDir() {
		return dir(new File(getExternalRoot(), "backup")).getPath();
	}

	public static File getCacheDirectory() {
		return context().getCacheDir();
	}

	/** A folder of the app's data (fonts, plug-ins) by name. */
	public static File getDataDir(String name) {
		return dir(new File(getInternalRoot(), name));
	}

	public static File getPrimaryTempDir() {
		File ext = context().getExternalCacheDir();
		return dir(new File(ext != null ? ext : context().getCacheDir(), "temp"));
	}

	public static File getSecondaryTempDir() {
		return dir(new File(context().getCacheDir(), "temp"));
	}

	/** A fresh temp folder by name. */
	public static File getTempDir(String name) {
		return dir(new File(getPrimaryTempDir(), name));
	}

	/** The work folder of one file operation. */
	public static String getOperationDir(int operationId) {
		return dir(new File(getSecondaryTempDir(), "op" + operationId)).getPath();
	}

	/** The cache file of that name (made empty when it is not there yet), or null. */
	public static File getCacheFile(String name) {
		return ensureFile(new File(getCacheDirectory(), name).getPath());
	}

	public static File createCacheFile(String name) {
		return getCacheFile(name);
	}

	/** The file at path (a bare name goes in the cache), made with its folders when missing; null on failure. */
	public static File ensureFile(String path) {
		File f = path.startsWith("/") ? new File(path) : new File(getCacheDirectory(), path);
		try {
			File parent = f.getParentFile();
			if (parent != null) parent.mkdirs();
			if (!f.exists()) f.createNewFile();
			return f;
		} catch (IOException e) {
			return null;
		}
	}

	public static File createFile(String path) {
		return ensureFile(path);
	}

	/** A new file name in the temp folder folder. */
	public static File createFile(String folder, String name) {
		return ensureFile(new File(getTempDir(folder), name).getPath());
	}

	public static File getFile(String path) {
		return new File(path);
	}

	/** Saves the stream as a temp file by name. @return its path, or null */
	public static String saveStream(String name, InputStream in) {
		File f = new File(getSecondaryTempDir(), name);
		try {
			FileUtils.copyStream(in, new FileOutputStream(f), 0, null);
			return f.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	/** A copy of the stream the print service may read. @return its path, or null */
	public static String copyForPrint(String name, InputStream in) {
		return saveStream(name, in);
	}

	/** A copy on the primary storage, where the ringtone picker sees it. @return its path, or null */
	public static String copyForRingtone(String name, InputStream in) {
		File f = new File(dir(new File(getExternalRoot(), "ringtones")), name);
		try {
			FileUtils.copyStream(in, new FileOutputStream(f), 0, null);
			return f.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	public static String copyForWallpaper(String name, InputStream in) {
		return saveStream(name, in);
	}

	public static void clearTempFiles() {
		FileUtils.delete(getPrimaryTempDir().getPath());
		FileUtils.delete(getSecondaryTempDir().getPath());
	}

	public static void clearDownloadFiles() {
		FileUtils.delete(new File(getSecondaryTempDir(), "download").getPath());
	}
}
