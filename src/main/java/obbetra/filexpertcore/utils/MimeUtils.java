package obbetra.filexpertcore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.settings.SettingsStore;


/** File types by name, the storage volumes and the media store. */
public class MimeUtils {

	/** The lower-case extension of a name, "" when it has none. */
	public static String getSuffix(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		int slash = name.lastIndexOf('/');
		return dot <= slash ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/** The MIME type of a file name by its extension; any type when it is not known. */
	public static String getMimeTypeByName(String name) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getSuffix(name));
		return type == null ? "*/*" : type;
	}

	public static String getMimeType(File file) {
		if (file.isDirectory()) {
			return "vnd.android.document/directory";
		}
		return getMimeTypeByName(file.getName());
	}

	/** How far a photo must be turned to stand upright, from its EXIF orientation: 0, 90, 180 or 270. */
	public static int getRotationDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** Has the media store look at paths again (after they were added or deleted). */
	public static void scanMedia(Context context, String mimeType, String[] paths) {
		MediaScannerConnection.scanFile(context, paths, mimeType == null ? null : new String[] { mimeType }, null);
	}

	/** The primary storage folder. */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getStoragePath() {
		return getSdCardPath();
	}

	public static String getStorageRoot() {
		return getSdCardPath();
	}

	public static String getRootPath() {
		return getSdCardPath();
	}

	/** The storage volumes besides the primary one (SD cards, USB disks), by their roots. */
	public static List<String> getStorageVolumes() {
		List<String> volumes = new ArrayList<String>();
		Context context = CommonUtils.getContext();
		if (context == null) {
			return volumes;
		}
		String primary = getSdCardPath();
		File[] dirs = context.getExternalFilesDirs(null);
		// the first folder is on the primary storage; the others are on the other volumes
		for (int i = 1; i < dirs.length; i++) {
			File dir = dirs[i];
			if (dir == null) {
				continue;
			}
			String path = dir.getAbsolutePath();
			int android = path.indexOf("/Android/data/");
			if (android <= 0) {
				continue;
			}
			String root = path.substring(0, android);
			if (!root.equals(primary) && !volumes.contains(root)) {
				volumes.add(root);
			}
		}
		return volumes;
	}

	public static long getTotalSize(String path) {
		return new File(path).getTotalSpace();
	}

	public static long getFreeSize(String path) {
		return new File(path).getFreeSpace();
	}

	private static final Uri NAVIGATION_URI = Uri.parse("content://obbetra.filexpertcore.contentprovider.navigation");

	/** The media store's count of the files the selection picks, -1 when it cannot tell. */
	private static int countFiles(Context context, String selection) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					new String[] { MediaStore.Files.FileColumns._ID }, selection, null, null);
			return cursor == null ? -1 : cursor.getCount();
		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Counts the files of each category (images, music, video, documents, apks, archives) in the
	 * media store and keeps the counts in the navigation table, for the category tab to show.
	 */
	public static void refreshCategoryStats(FeContentProviderClient client, SettingsStore preferences) {
		Context context = CommonUtils.getContext();
		if (context == null) {
			return;
		}
		String type = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ";
		String data = MediaStore.Files.FileColumns.DATA;
		String[] selections = {
				type + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
				type + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
				type + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
				data + " LIKE '%.doc' OR " + data + " LIKE '%.docx' OR " + data + " LIKE '%.pdf' OR " + data
						+ " LIKE '%.txt' OR " + data + " LIKE '%.xls' OR " + data + " LIKE '%.xlsx' OR " + data
						+ " LIKE '%.ppt' OR " + data + " LIKE '%.pptx'",
				data + " LIKE '%.apk'",
				data + " LIKE '%.zip' OR " + data + " LIKE '%.rar' OR " + data + " LIKE '%.7z'" };
		for (int i = 0; i < selections.length; i++) {
			int count = countFiles(context, selections[i]);
			if (count >= 0) {
				ContentValues values = new ContentValues();
				values.put("_count", count);
				try {
					context.getContentResolver().update(NAVIGATION_URI, values, "contentid",
							new String[] { String.valueOf(i + 3) });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The bytes of the device's internal storage, -1 when it cannot be read. */
	public static long getInternalTotalSize(Context context) {
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return -1;
		}
	}

	public static long getInternalFreeSize() {
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return -1;
		}
	}

	public static long getDataTotalSize() {
		return Environment.getDataDirectory().getTotalSpace();
	}

	public static long getDataFreeSize(Context context) {
		return Environment.getDataDirectory().getUsableSpace();
	}

	/** This device's id: the Android id, or "unknown". */
	public static String getMachineCode(Context context) {
		String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		return id == null ? "unknown" : id;
	}

	/** The MD5 of text followed by key, in lower-case hex. */
	public static String sign(String text, String key) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("MD5").digest((text + key).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The path a provider URI stands for: the URI without the provider's prefix. */
	public static String stripUriPrefix(Uri uri, String prefix) {
		String uriString = uri.toString();
		return uriString.startsWith(prefix) ? uriString.substring(prefix.length()) : uri.getPath();
	}

	public static Uri toUri(String uriString) {
		return Uri.parse(uriString);
	}

	/** The default folder that apps are backed up to. */
	public static String getAppBackupPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/backup_apps";
	}

	/**
	 * Lists the apps of the app provider again, so the counts it keeps in the settings follow a
	 * changed "showAllApp".
	 */
	public static void refreshAppList(FeContentProviderClient client, SettingsStore settings) {
		Cursor cursor = client.query(Uri.parse("content://" + client.getAuthority() + "/"), null, null, null, null);
		if (cursor != null) {
			cursor.close();
		}
	}
}
