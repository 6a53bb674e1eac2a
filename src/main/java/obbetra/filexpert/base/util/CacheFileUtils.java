package obbetra.filexpert.base.util;

import java.io.File;

import obbetra.filexpert.util2.FileUtils2;

/**
 * Local copies of remote files, in the app's cache: a folder per remote item (named by the hash of
 * its path) holding the copy under its own name.
 */
public class CacheFileUtils {

	/** The cache folder for one hash, made when missing. */
	public static File getHashDir(String hash) {
		File dir = new File(FileUtils2.getCacheDirectory(), "files/" + hash);
		dir.mkdirs();
		return dir;
	}

	/** Where the copy of a remote file goes: its name in the folder of its hash. */
	public static File buildCacheFile(String hash, String name) {
		return new File(getHashDir(hash), name);
	}

	/** The cache file of that name (empty when new), or null when it cannot be made. */
	public static File getCacheFile(String name) {
		return FileUtils2.getCacheFile(name);
	}

	/** The cache file of that name, to be written (made when missing), or null. */
	public static File openCacheFile(String name) {
		return FileUtils2.getCacheFile(name);
	}
}
