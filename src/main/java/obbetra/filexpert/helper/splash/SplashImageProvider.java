package obbetra.filexpert.helper.splash;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * The splash image in force at a given time: a row of the splash content provider whose time span
 * holds that time and whose image file is on the device.
 */
public class SplashImageProvider {
	public static final Uri SPLASH_URI = Uri.parse("content://obbetra.filexpertcore.contentprovider.splash");
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_START_TIME = "start_time";
	public static final String COLUMN_END_TIME = "end_time";

	private final Context context;

	public SplashImageProvider(Context context) {
		this.context = context;
	}

	/** The image's path, or null when none is in force or the provider is not there. */
	public String getSplashImagePath(long now) {
		String time = String.valueOf(now);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SPLASH_URI, new String[] { COLUMN_PATH },
					COLUMN_START_TIME + " <= ? AND " + COLUMN_END_TIME + " >= ?", new String[] { time, time },
					COLUMN_START_TIME + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					return path;
				}
			}
		} catch (RuntimeException e) {
			// no splash provider in this build: the locale default stays
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
