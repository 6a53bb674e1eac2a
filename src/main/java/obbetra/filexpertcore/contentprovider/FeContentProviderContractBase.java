package obbetra.filexpertcore.contentprovider;

import android.net.Uri;

/**
 * The URIs of the app's content providers and what they share: a local file is
 * content://obbetra.filexpertcore.contentprovider.local/local/path followed by its absolute path.
 */
public class FeContentProviderContractBase {
	public static final String AUTHORITY_PREFIX = "obbetra.filexpertcore.contentprovider.";
	public static final String LOCAL_FILE_PREFIX = "content://obbetra.filexpertcore.contentprovider.local/local/path";
	public static final String LOCAL_ROOT = "content://obbetra.filexpertcore.contentprovider.local/local/root";
	/** The selection a provider answers with its id instead of rows. */
	public static final String CONTENT_PROVIDER_ID = "content_provider_id";
	/** The provider call that returns its capabilities. */
	public static final String METHOD_CAP_LIST = "getProviderCapList";

	public enum ActionType {
		QUERY, INSERT, UPDATE, DELETE
	}

	public static String buildLocalFileString(String path) {
		return LOCAL_FILE_PREFIX + path;
	}

	public static Uri buildLocalFileUri(String path) {
		return Uri.parse(buildLocalFileString(path));
	}

	/** The provider URI string of a local path. */
	public static String buildLocalFilePath(String path) {
		return buildLocalFileString(path);
	}

	/** The local path a provider URI stands for. */
	public static String buildLocalFilePath(Uri uri) {
		String uriString = uri.toString();
		int index = uriString.indexOf("/path");
		if (!uriString.startsWith("content://") || index < 0) {
			return uri.getPath();
		}
		return uriString.substring(index + "/path".length());
	}

	/** True when the capabilities a provider gave name "isSupportTab". */
	public static boolean isSupportTab(String[] capabilities) {
		if (capabilities != null) {
			for (String capability : capabilities) {
				if ("isSupportTab".equals(capability)) {
					return true;
				}
			}
		}
		return false;
	}
}
