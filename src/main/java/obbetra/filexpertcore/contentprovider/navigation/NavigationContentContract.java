package obbetra.filexpertcore.contentprovider.navigation;

import android.net.Uri;

/**
 * The navigation entries: the first ones (state) keep a count of what they hold, the others
 * (keeper) only keep their place. Their ids are their places in this order, from 1.
 */
public class NavigationContentContract {
	public static final Uri CONTENT_URI = Uri.parse("content://obbetra.filexpertcore.contentprovider.navigation");

	public static final String[] state = { "internal_memory", "sdcard", "images", "music", "video", "documents",
			"apk", "compressed", "recyclebin", "favourite", "safe_box", "gcloud" };

	public static final String[] keeper = { "file_analysis", "quick_send", "disk_size", "memorymanager", "ftp",
			"smb", "label", "search", "app" };
}
