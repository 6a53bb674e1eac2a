package obbetra.filexpertcore.utils.cache;

import android.support.v4.util.LruCache;

/** Kept pictures (thumbnails, icons) by key; emptied when the configuration changes. */
public class CacheManager {
	private static CacheManager instance;
	private static boolean restarting;
	private final LruCache<String, Object> cache = new LruCache<String, Object>(256);

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/** True while the app starts again after a configuration change. */
	public static void setRestarting(boolean restarting) {
		CacheManager.restarting = restarting;
	}

	public static boolean isRestarting() {
		return restarting;
	}

	public Object get(String key) {
		return cache.get(key);
	}

	public void put(String key, Object value) {
		cache.put(key, value);
	}

	public void clear() {
		cache.evictAll();
	}
}
