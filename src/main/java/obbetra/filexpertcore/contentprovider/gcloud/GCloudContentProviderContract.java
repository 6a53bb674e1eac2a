package obbetra.filexpertcore.contentprovider.gcloud;

import android.support.v4.util.ArrayMap;

/** The cloud drive provider's names: the root folders of every account, one per category tab. */
public class GCloudContentProviderContract {
    private static final String[] ROOT_DIRS = {"App", "Pic", "Audio", "Video", "Doc", "Zip", "QuickSend", "Download"};

    /** The root folders by index, keys 0 to size - 1. */
    public static ArrayMap<Integer, String> getDirsMap() {
        ArrayMap<Integer, String> dirs = new ArrayMap<Integer, String>();
        for (int i = 0; i < ROOT_DIRS.length; i++) {
            dirs.put(i, ROOT_DIRS[i]);
        }
        return dirs;
    }
}
