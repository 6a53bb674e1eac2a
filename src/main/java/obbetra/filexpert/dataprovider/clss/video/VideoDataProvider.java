/*
 * Supplies the top level of the video category as a fixed two-entry list, local videos and a
 * YouTube page, driven by the static video_kinds table. gotoDir reports the entry count and, when
 * the tree panel started the navigation, adds a matching tree node for each row. getContentsNames
 * has to run before getName, because getName reads the names list that getContentsNames fills from
 * string resources. onItemClick uses the row position as an index into the same table to choose
 * between opening the local video path and pushing a YouTube page.
 */
package obbetra.filexpert.dataprovider.clss.video;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.video.youtube.YoutubePageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.NetworkUtil;

public class VideoDataProvider extends
        LegacyDataProviderBase {

    // each entry: name resource, handle mode, icon resource
    private static int[][] video_kinds = {
            {R.string.video_local, 51, R.drawable.img_local_video_icon},
            {R.string.video_youtube, 52, R.drawable.img_sub_youtube_video_icon}
    };

    /**
     * Path used to open the local list, both from the tree node and from a row click.
     */
    public static final String localVideoUrl = "class_video_local";
    /**
     * One list reused across calls and refilled in place by getContentsNames.
     */
    private List<String> names = new ArrayList<String>();

    public VideoDataProvider(LegacyPageData pageData, DataViewProvider vp) {
        super(pageData, (LegacyDataViewProviderBase) vp);
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE mode) {
        // Tree nodes are added only for navigation that came from the tree, and not when the mode
        // is BACK.
        if (mPageData.getFragment().mTreeClicked) {
            if (mode != DIR_ENTER_MODE.BACK) {
                mPageData.getFragment().addTreeNode(video_kinds[0][0], video_kinds[0][1], video_kinds[0][2], localVideoUrl);
                // The YouTube node gets an empty path because that entry opens a page rather than
                // a directory.
                mPageData.getFragment().addTreeNode(video_kinds[1][0], video_kinds[1][1], video_kinds[1][2], "");
            }
        }
        // Returns 2 whatever the path or mode, the number of rows in the table.
        return video_kinds.length;
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return false;
    }


    @Override
    public int getHandleMode() {
        return 14;
    }

    @Override
    public List<String> getContentsNames() {
        Context c = getLister();
        // Clearing first keeps the list at exactly two names however many times this runs.
        if (names.size() > 0) {
            names.clear();
        }
        for (int[] id : video_kinds) {
            String name = c.getString(id[0]);
            names.add(name);
        }
        return names;
    }

    @Override
    public String getName(int index) {
        // Throws IndexOutOfBoundsException if called before getContentsNames has filled the list.
        return names.get(index);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The position indexes the table directly, so position 0 yields mode 51 and position 1
        // yields the YouTube row's mode.
        int mode = video_kinds[position][1];
        if (mode == 51) {
            StatisticsHelper.recordMenuClick(55);
            String URL = localVideoUrl;
            mPageData.gotoDirGeneric(URL, mode);

        } else if (mode == Mode.CLASS_VIDEO_YOUTUBE) {
            StatisticsHelper.recordMenuClick(54);
            String retString = getLister().getString(R.string.network_no_connection);
            // The YouTube page is pushed only when the network check returns true; the
            // no-connection text is passed along for its warning.
            if (NetworkUtil.showNetworkWarningIfPossibile(getLister(), retString, null, null)) {
                mPageData.getFragment().pushPageData(new YoutubePageData());
            }
        }
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
    }

    public int getClassImageResource(int index) {
        // Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
        return video_kinds[index][2];
    }

}
