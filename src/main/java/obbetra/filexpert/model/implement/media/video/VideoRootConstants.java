/*
 * Exposes the single video entry point. getItems returns one AccountInfo whose path is the
 * "video_root_uri" sentinel that VideoFileInfo treats as its folder list, and videoUri holds the
 * media store's external video content URI.
 */
package obbetra.filexpert.model.implement.media.video;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class VideoRootConstants extends FileEntryFactory {
    public static final Uri videoUri;
    static{
        videoUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
    @Override
    public List getItems() {
        List<AccountInfo> accountList = new ArrayList<>();
        AccountInfo videoInfo = createEntry(R.string.yg, 8960, 0, "video_root_uri", 0, 0);
        accountList.add(videoInfo);
        return accountList;
    }
}
