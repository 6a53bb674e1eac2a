package obbetra.filexpert.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thumbnails by path, shared by the whole app. Holds at most maxSize entries; the least recently
 * used one goes first.
 */
public class ThumbnailCache {
	private static final int DEFAULT_MAX_SIZE = 200;
	private static ThumbnailCache instance;

	private int maxSize = DEFAULT_MAX_SIZE;
	private final LinkedHashMap<String, Drawable> entries = new LinkedHashMap<String, Drawable>(16,
			0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
			return size() > maxSize;
		}
	};

	public static synchronized ThumbnailCache getInstance(Context context) {
		if (instance == null) {
			instance = new ThumbnailCache();
		}
		return instance;
	}

	public synchronized Drawable get(String path) {
		return entries.get(path);
	}

	public synchronized void put(String path, Drawable drawable) {
		entries.put(path, drawable);
	}

	public synchronized int getMaxSize() {
		return maxSize;
	}

	/** Drops the least recently used entries beyond the new size at once. */
	public synchronized void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		java.util.Iterator<String> it = entries.keySet().iterator();
		while (entries.size() > maxSize && it.hasNext()) {
			it.next();
			it.remove();
		}
	}
}
