package obbetra.filexpert.model.implement.base;

import android.content.Context;
import android.support.v4.f.a_2;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.model.implement.FileListSource;

public abstract class FileEntryFactory implements FileListSource {
	/**
	 * Both caches are static, so every factory and every caller shares the same two instances.
	 */
	private static a_2 bitmapCache = new a_2();
	private static a_2 iconCache = new a_2();
	/**
	 * Read once when the class loads, so the application instance must already exist by then.
	 */
	protected static final Context context = FeApplication.getInstance();

	public static a_2 getBitmapCache() {
		return bitmapCache;
	}

	public static a_2 getIconCache() {
		return iconCache;
	}

	protected AccountInfo createEntry(int count, int size, int iconResId,
			String name, long modifiedTime, long lastPosition) {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setCount(count);
		accountInfo.setIconResId(iconResId);
		accountInfo.setName(name);
		accountInfo.setModifiedTime(modifiedTime);
		accountInfo.setLastPosition(lastPosition);
		accountInfo.setSize(size);
		return accountInfo;
	}

	/**
	 * Same as createEntry, but it also records a full name next to the display name.
	 */
	protected AccountInfo createNamedEntry(int pItemCount, int pItemSize,
			int pIconResId, String pDisplayName, String pFullName,
			long pModifiedTime, long pLastPosition) {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setFullName(pFullName);
		accountInfo.setCount(pItemCount);
		accountInfo.setIconResId(pIconResId);
		accountInfo.setName(pDisplayName);
		accountInfo.setModifiedTime(pModifiedTime);
		accountInfo.setLastPosition(pLastPosition);
		accountInfo.setSize(pItemSize);
		return accountInfo;
	}
}
