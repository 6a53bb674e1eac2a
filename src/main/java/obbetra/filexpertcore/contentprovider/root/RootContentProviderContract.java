package obbetra.filexpertcore.contentprovider.root;

import android.os.Environment;

/** URIs of RootContentProvider, which lists the whole file system through a root shell. */
public class RootContentProviderContract {
	public static final String ROOT_FILE_PREFIX = "content://obbetra.filexpertcore.contentprovider.root/local/path";
	/** Whether the path isSdPath last looked at lies on the primary storage. */
	public static boolean ISSDPATH;

	public static String buildRootFileString(String path) {
		return ROOT_FILE_PREFIX + path;
	}

	/** Sets ISSDPATH for path and returns it. */
	public static boolean isSdPath(String path) {
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		ISSDPATH = path != null && (path.equals(sd) || path.startsWith(sd + "/"));
		return ISSDPATH;
	}
}
