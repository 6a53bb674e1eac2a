/*
 * Helpers for media screens: formats a duration in milliseconds as a clock string, resolves a file
 * or content Uri to a path, and shortens a path to a display name.
 */
package obbetra.filexpert.view.activity.player.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtils {

	/**
	 * 格式化播放时间
	 */
	public static String formatDuration(long duration) {
		// Example: 3725000 ms gives hour 1, minutes 62 % 60 = 2, seconds 3725 % 60 = 5, so the
		// result is "1:02:05"; under an hour the hour part is left out, e.g. "02:05".
		long value = duration / (3600 * 1000);
		long hour = value % 24;
		long minutes = duration / (1000 * 60) % 60;
		long second = duration / 1000 % 60;
		String mm;
		String ss;
		mm = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
		ss = second < 10 ? "0" + second : String.valueOf(second);
		return hour > 0 ? hour + ":" + mm + ":" + ss : mm + ":" + ss;
	}

	/*
		* 将Uri 转化Path path可获取全路径，也可直接获取文件了
		* */
	public static String getFilePath(Context context, Uri fileUri) {
		// The result is an empty string for a null Uri, a missing scheme, a scheme other than file
		// or content, or a content row without the DATA column.
		String filePath = "";
		if (fileUri == null || fileUri.getScheme() == null) {
			return filePath;
		}
		if (fileUri.getScheme().equals("file")) {
			filePath = fileUri.getPath();
		} else {
			if (fileUri.getScheme().equals("content")) {
				String[] fileColumn = {MediaStore.MediaColumns.DATA};
				// Only the first row's DATA column is read, and the cursor is closed on both
				// paths.
				Cursor cursor = context.getContentResolver().query(fileUri, fileColumn, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
					cursor.close();
				} else if (cursor != null) {
					cursor.close();
				}
			}
		}
		return filePath;
	}

	/**
	 * 静态获取文件名称
	 */
	public static String getDisplayName(String path) {
		if (path == null) {
			return "";
		} else {
			// With no separator, lastIndexOf returns -1 and the whole string is kept. Names over
			// 30 characters keep their first 29 plus "...", so a 40-character name becomes 32
			// characters.
			String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
			if (fileName.length() > 30) {
				fileName = fileName.substring(0, 29) + "...";
			}
			return fileName;
		}
	}

}
