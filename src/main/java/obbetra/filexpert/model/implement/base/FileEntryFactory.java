package obbetra.filexpert.model.implement.base;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.model.implement.FileListSource;

public abstract class FileEntryFactory implements FileListSource {
	/**
	 * Both caches are static, so every factory and every caller shares the same two instances.
	 */
	private static ArrayMap bitmapCache = new ArrayMap();
	private static ArrayMap iconCache = new ArrayMap();
	/**
	 * Read once when the class loads, so the application instance must already exist by then.
	 */
	protected static final Context context = FeApplication.getInstance();

	public static ArrayMap getBitmapCache() {
		return bitmapCache;
	}

	public static ArrayMap getIconCache() {
		return iconCache;
	}

	/**
	 * An entry of model type, at index in its list, titled by titleRes, for path with its total
	 * and free sizes.
	 */
	protected AccountInfo createEntry(int titleRes, int type, int index,
			String path, long totalSize, long freeSize) {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setTitleRes(titleRes);
		accountInfo.setType(type);
		accountInfo.setId(index);
		accountInfo.setPath(path);
		accountInfo.setTotalSize(totalSize);
		accountInfo.setFreeSize(freeSize);
		return accountInfo;
	}

	/**
	 * Same as createEntry, but it also records a display name.
	 */
	protected AccountInfo createNamedEntry(int titleRes, int type, int index,
			String path, String name, long totalSize, long freeSize) {
		AccountInfo accountInfo = createEntry(titleRes, type, index, path, totalSize, freeSize);
		accountInfo.setName(name);
		return accountInfo;
	}
}
