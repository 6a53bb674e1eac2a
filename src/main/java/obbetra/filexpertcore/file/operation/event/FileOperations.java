package obbetra.filexpertcore.file.operation.event;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sizes of folders, counted once and kept until a file operation changes something under
 * them: a delete or rename forgets the sizes of the path, of what lies under it and of its
 * parents.
 */
public class FileOperations {
	private static final FileOperations instance = new FileOperations();
	private final ConcurrentHashMap<String, Long> sizes = new ConcurrentHashMap<String, Long>();

	public static FileOperations getInstance() {
		return instance;
	}

	/** The bytes of the files under path (of the file itself for a file). */
	public long getDirectorySize(String path) {
		Long size = sizes.get(path);
		if (size == null) {
			size = count(new File(path));
			sizes.put(path, size);
		}
		return size;
	}

	private static long count(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long total = 0;
		for (File child : children) {
			total += count(child);
		}
		return total;
	}

	public void remove(String path) {
		Iterator<String> keys = sizes.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.equals(path) || key.startsWith(path + "/") || path.startsWith(key + "/")) {
				keys.remove();
			}
		}
	}

	public void removePath(String path) {
		remove(path);
	}

	public void onFileDeleted(String path) {
		remove(path);
	}

	public void rename(String oldPath, String newPath) {
		remove(oldPath);
		remove(newPath);
	}

	public void onFileRenamed(String oldPath, String newPath) {
		rename(oldPath, newPath);
	}
}
