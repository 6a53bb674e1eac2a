package obbetra.filexpert.model.implement.media.music;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

/**
 * Provides the single music root entry (model 8704) and the MediaStore uris the music model
 * reads. Its virtual folder paths are not files, so MusicNode builds them without a query.
 */
public class FileMediaContract extends FileEntryFactory {
    public static final Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");

    private static final List<String> EXCLUDED_PATHS = Arrays.asList("music_root_uri",
            "music_uri_query_all", "music_uri_qyery_all_album", "music_uri_query_all_artist",
            "music_uri_query_all_ring", "music_uri_query_all_record",
            "music_uri_query_music_by_recent?", "music_uri_query_music_by_favourate?",
            "music_uri_query_music_by_download?");

    public static List<String> getExcludedPaths() {
        return EXCLUDED_PATHS;
    }

    @Override
    public List getItems() {
        List entries = new ArrayList();
        entries.add(createEntry(R.string.mf, 8704, 0, "music_root_uri", 0L, 0L));
        return entries;
    }
}
