package obbetra.filexpertcore.contentprovider.safebox;

import android.net.Uri;

/** URIs of SafeFileContentProvider: a file in the safe box is its path prefix followed by its path. */
public class SafeFileContentProviderContract {
	public static final String SAFE_FILE_PREFIX = "content://obbetra.filexpertcore.contentprovider.safebox/safebox/path";

	/** The provider URI string of a path in the safe box. */
	public static String buildLocalFilePath(String path) {
		return SAFE_FILE_PREFIX + path;
	}

	/** The path a safe-box URI stands for. */
	public static String buildLocalFilePath(Uri uri) {
		String uriString = uri.toString();
		int index = uriString.indexOf("/path");
		if (index < 0) {
			return uri.getPath();
		}
		return uriString.substring(index + "/path".length());
	}
}
