/*
 * Keeps a process-wide map from string keys to thumbnail drawables, held either through soft
 * references or through strong references with a size cap. init picks the mode and creates only
 * that mode's map, so it must run before caching or clearing, which use the map without a null
 * check; lookups return null instead.
 */
package obbetra.filexpert.thumbnail;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ThumbHelper {

    private static boolean softRef;
    private static Map<String, SoftReference<Drawable>> imageCache = null;
    private static Map<String, Drawable> imageCacheStrongRef = null;
    /**
     * In strong mode the map settles at 31 entries: at size 31 one entry is dropped before the new
     * one is put.
     */
    private static int maxCacheNumber = 30;

    public static void init(boolean useSoftRef) {
        softRef = useSoftRef;
        if (softRef) {
            imageCache = new HashMap<String, SoftReference<Drawable>>();
        } else {
            imageCacheStrongRef = new HashMap<String, Drawable>();
        }
    }

    public static void cacheThumbDrawable(String key, Drawable value) {
        if (softRef) {
            if (!imageCache.containsKey(key)) {
                imageCache.put(key, new SoftReference<Drawable>(value));
            }
        } else {
            if (!imageCacheStrongRef.containsKey(key)) {
                if (imageCacheStrongRef.size() > maxCacheNumber) {
                    // Evict a single entry to make room
                    Set<String> keys = imageCacheStrongRef.keySet();
                    // Drops whichever key the HashMap iterator yields first, which is arbitrary
                    // rather than the oldest; the break stops iteration straight after the
                    // removal.
                    for (String k : keys) {
                        imageCacheStrongRef.remove(k);
                        break;
                    }
                }
                imageCacheStrongRef.put(key, value);
            }
        }
    }

    public static Drawable getCachedThumb(String key) {
        Drawable result = null;
        if (softRef) {
            if (imageCache != null && imageCache.containsKey(key)) {
                // The garbage collector may already have cleared the reference, so a present key
                // can still yield null.
                result = imageCache.get(key).get();
            }
        } else {
            if (imageCacheStrongRef != null && imageCacheStrongRef.containsKey(key)) {
                result = imageCacheStrongRef.get(key);
            }
        }
        return result;
    }

    public static void clear() {
        if (softRef) {
            imageCache.clear();
        } else {
            imageCacheStrongRef.clear();
        }
    }
}
