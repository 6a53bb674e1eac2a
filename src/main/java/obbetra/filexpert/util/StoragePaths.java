package obbetra.filexpert.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Environment;

import obbetra.filexpert.FeApp;

/**
 * The mounted storages, in order: the primary (built-in) storage first, then SD cards and USB
 * drives. A server may share all of them at once under the virtual root rootName ("storage").
 */
public class StoragePaths {

	public static final String rootName = "storage";
	public static final String virtualRoot = rootName;

	private static List<String> sPaths;

	/** The storages' root folders. */
	public static synchronized List<String> getStorages() {
		if (sPaths == null) {
			List<String> paths = new ArrayList<String>();
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			try {
				Context c = FeApp.getInstance();
				File[] dirs = c.getExternalFilesDirs(null);
				for (int i = 1; dirs != null && i < dirs.length; i++) {
					if (dirs[i] == null) continue;
					String p = dirs[i].getAbsolutePath();
					int a = p.indexOf("/Android/data/");
					if (a > 0 && !paths.contains(p.substring(0, a))) paths.add(p.substring(0, a));
				}
			} catch (IllegalStateException e) {
				// no application yet: the primary storage only
			}
			sPaths = paths;
		}
		return sPaths;
	}

	/** Forgets the storages found, so a newly mounted one is seen. */
	public static synchronized void reset() {
		sPaths = null;
	}

	/** The index-th storage (0 is the primary), or null when there are fewer. */
	public static String getStorage(int index) {
		List<String> p = getStorages();
		return index >= 0 && index < p.size() ? p.get(index) : null;
	}

	public static String getPrimaryStorage() {
		return getStorage(0);
	}

	public static String getFirstStorage() {
		return getStorage(0);
	}

	public static String getSecondaryStorage() {
		return getStorage(1);
	}

	public static String getSecondStorage() {
		return getStorage(1);
	}

	public static String getTertiaryStorage() {
		return getStorage(2);
	}

	public static String getThirdStorage() {
		return getStorage(2);
	}

	/** The n-th storage after the first three (n from 1). */
	public static String getExtraStorage(int n) {
		return getStorage(2 + n);
	}
}
