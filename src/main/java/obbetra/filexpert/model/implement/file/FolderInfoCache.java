/*
 * Lazily creates one static map, shared process-wide, that caches size and count bundles per
 * folder path.
 */
package obbetra.filexpert.model.implement.file;

import android.support.v4.util.ArrayMap;

public class FolderInfoCache {
	
	private static ArrayMap cache;
	
	public static ArrayMap getCache() {
		if (cache == null){
			cache = new ArrayMap();
		}
		return cache;
	}

}
