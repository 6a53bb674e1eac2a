package obbetra.filexpert.model.implement.file;

import android.support.v4.f.a_2;

public class FolderInfoCache {
	
	private static a_2 cache;
	
	/**
	 * Created lazily on the first call. After that, every caller in the process shares one
	 * instance.
	 */
	public static a_2 getCache() {
		if (cache == null){
			cache = new a_2();
		}
		return cache;
	}

}
