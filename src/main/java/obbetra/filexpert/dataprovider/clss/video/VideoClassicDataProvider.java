/*
 * Builds the video folder list from the MediaStore video table. Each bucket display name becomes
 * one VideoEntity, an "all video" entry collects every existing file, and a YouTube entry is added
 * at the end. The static getDataFromDbThenAdd fills the shared static mappingList and joins in
 * visit data from DaoVideoSortData. getContentsNames copies the keys into mapName, and getName and
 * onItemClick look up positions there. sortResultIfNeeded reorders mappingList with a comparator
 * chosen from the sort mode, reversed when the order mode is 1.
 */
package obbetra.filexpert.dataprovider.clss.video;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.video.youtube.YoutubePageData;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

public class VideoClassicDataProvider extends LegacyDataProviderBase {
	
	public static final String localVideoUrl = "class_video_local";
    /**
     * Static and replaced by each init call, so all instances and the static loader share the most
     * recently created DAO.
     */
    private static DaoVideoSortData dao;
    public static final Uri URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static String[] columns = { "bucket_id", "_data", "bucket_display_name" };
    /**
     * Shared across instances and read directly by VideoClassicDataViewProvider by position, so
     * its order must match mapName.
     */
    public static List<Entry<String, VideoEntity>> mappingList = null;
    private static List<String> mapName = new ArrayList<String>();
    private static String all_video = FileLister.getInstance().getString(R.string.all_video);
    
    public VideoClassicDataProvider(LegacyPageData<?> pageData, DataViewProvider galleryDataViewProvider, boolean isSafebox) {
        super(pageData, (LegacyDataViewProviderBase) galleryDataViewProvider);
        init(isSafebox);
	}
	
	public VideoClassicDataProvider(LegacyPageData<?> pageData, DataViewProvider galleryDataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) galleryDataViewProvider);
		init(false);
	}

	private void init(boolean res) {
	    // Sets a static flag on VideoItemDataProvider, so the last provider constructed decides it
	    // for every later item view.
	    VideoItemDataProvider.isSafebox = res;
        dao = new DaoVideoSortData(mLister);
        if (mappingList == null) {
            mappingList = new ArrayList<Entry<String, VideoEntity>>();
        }
    }

    @Override
    public int gotoDir(String targetDir, DIR_ENTER_MODE mode) {
        // targetDir and mode are ignored: every call reloads the whole list and returns the number
        // of folder entries.
        getDataFromDbThenAdd(mLister);
        return mappingList.size();
    }

    @Override
    public int gotoDir(String targetDir, DIR_ENTER_MODE mode, boolean callFromPullToRefresh) {
        return gotoDir(targetDir, mode);
    }

    @SuppressWarnings("deprecation")
    public static void getDataFromDbThenAdd(Activity context) {
        Map<String, VideoSortDataBin> maps = null;
        Cursor cursor = null;
        Map<String, VideoEntity> mapsAll = new HashMap<String, VideoEntity>();

        try {
            if (mappingList != null) {
                // Clears the old list in place. It is replaced by a new list only when at least
                // one entry is built, so an empty scan leaves it empty.
                mappingList.clear();
            }

            maps = dao.getAllVO();
             int count = 0;

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Media is scanned only when external storage is mounted. Otherwise just the
                // stored visit data is loaded and no entries are built.
                cursor = FeUtil.getManagedCursorUsingLoader(context, URI, columns, null, null, null);
                cursor.moveToFirst();
                
                if (cursor.getCount() > 0) {

                    do {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        String bucket_name = cursor
                                .getString(cursor.getColumnIndex("bucket_display_name"));
                        String bucke_id = cursor.getString(cursor.getColumnIndex("bucket_id"));

                        int counts = 0;
                        // With no stored visit data, a bucket starts at count 0 and time -1 ms, so
                        // it sorts before any visited bucket in ascending order.
                        Date lastTime = new Date(-1);
                        if (maps != null && maps.containsKey(bucket_name)) {
                            counts = maps.get(bucket_name).counts;
                            lastTime = maps.get(bucket_name).lastTime;
                        }

                        FeLogicFile curFile = LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);
                        if (null == curFile || !curFile.exists()) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // rows whose file is missing are skipped without stopping the loop.
                            continue;
                        } else {
                            count ++;
                        }
                        
                        if (mapsAll.containsKey(bucket_name)) {
                            mapsAll.get(bucket_name).addFile(curFile);
                        } else {
                            // The entity takes the bucket id of the first existing file seen for
                            // that name. Later files are only appended.
                            VideoEntity galleryEntity = new VideoEntity(bucke_id, bucket_name, curFile, new VideoSortDataBin(
                                    counts, lastTime));
                            mapsAll.put(bucket_name, galleryEntity);
                        }

                        if (mapsAll.containsKey(all_video)) {
                            mapsAll.get(all_video).addFile(curFile);
                        } else {
                            // The all-video entry reuses the id of the first file's bucket and
                            // takes its own visit data from the all_video label.
                            counts = 0;
                            lastTime = new Date(-1);
                            if (maps.containsKey(all_video)) {
                                counts = maps.get(all_video).counts;
                                lastTime = maps.get(all_video).lastTime;
                            }

                            VideoEntity galleryEntity = new VideoEntity(bucke_id, all_video, curFile, new VideoSortDataBin(
                                    counts, lastTime));
                            mapsAll.put(all_video, galleryEntity);
                        }

                    } while (cursor.moveToNext());

                }
                // Saves only the number of files that exist on disk, not the number of MediaStore
                // rows.
                FileLister.getInstance().mSettings.setVideoCount(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // youtube video data
            if(mapsAll.size()> 0){
                String name = FileLister.getInstance().getString(R.string.video_youtube);
                int counts = 0;
                Date lastTime = new Date(-1);
                if (maps.containsKey(name)) {
                    counts = maps.get(name).counts;
                    lastTime = maps.get(name).lastTime;
                }
                // The YouTube entry uses the literal id "52" and a null file, so its childFile
                // list holds one null element. onItemClick and the view provider check this id to
                // recognise it.
                VideoEntity galleryEntity = new VideoEntity("52", name, null, new VideoSortDataBin(counts, lastTime));
                mapsAll.put(name, galleryEntity);

                // Entries come from a HashMap entry set, so their order is unspecified until
                // sortResultIfNeeded runs.
                mappingList = new ArrayList<Entry<String, VideoEntity>>(mapsAll.entrySet());
            }
        }
    }

    @Override
    public int getListMode() {
        return 2;
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public int getHandleMode() {
        return Mode.VIDEO_CLASSIC_MODE;
    }

    @Override
    public List<String> getContentsNames() {
        // Rebuilds mapName from the current order of mappingList. getName and onItemClick
        // positions match that list only as of the latest call here.
        if (mapName != null) {
            mapName.clear();
        }

        for (int i = 0; i < mappingList.size(); i++) {
            String name = mappingList.get(i).getKey();
            mapName.add(name);
        }

        return mapName;
    }

    @Override
    public String getName(int position) {
        String name = "";
        name = mapName.get(position);
        return name;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String name = mapName.get(position);

        // youtube video category (hardcoded)
        if (name.equals(FileLister.getInstance().getString(R.string.video_youtube))
                && mappingList.get(position).getValue().forderId.equals("52")) {

            StatisticsHelper.recordMenuClick(54);
            // The YouTube page is pushed only when the network check returns true.
            if (NetworkUtil.showNetworkWarningIfPossibile(getLister(), getLister().getString(R.string.network_no_connection), null, null)) {
                mPageData.getFragment().pushPageData(new YoutubePageData());
            }

        } else {
            // Records a visit for the clicked bucket name before navigating. The position goes on
            // as a string, so the item view depends on mappingList keeping this order.
            dao.updateOrAddCount(name, new Date(System.currentTimeMillis()), 1);

            mPageData.gotoDirGeneric(position + "", Mode.VIDEO_ITEM_MODE);
        }
    }

    @Override
    public void sortResultIfNeeded() {
        Comparator<Map.Entry<String, VideoEntity>> comparator = getStringComparator();
        if (comparator != null) {
            // Order mode 1 wraps the chosen comparator in ReverseComparatorStrng. Any other value
            // sorts ascending.
            if (this.getOrderMode() == 1) {
                Collections.sort(mappingList, new ReverseComparatorStrng(comparator));
            } else {
                Collections.sort(mappingList, comparator);
            }
        }
    }

    public Comparator<Entry<String, VideoEntity>> getStringComparator() {
        // Each sort-mode string id maps to one comparator, and any unmatched mode falls back to
        // SmartStringComparator, the same as smart_sort.
        return getSortMode() == R.string.sort_by_name ? new StringComparator()
                : getSortMode() == R.string.video_count_sort ? new StringSizeComparator()
                        : getSortMode() == R.string.goto_count ? new ReadCountComparator() : getSortMode() == R.string.last_time? new ReadTimeComparator() :getSortMode() == R.string.smart_sort ? new SmartStringComparator() : new SmartStringComparator();
    }

    public class StringComparator implements Comparator<Map.Entry<String, VideoEntity>> {
        @Override
        public int compare(Entry<String, VideoEntity> lhs, Entry<String, VideoEntity> rhs) {
            // Both keys are lowercased before comparing, so "Camera" and "camera" compare as
            // equal.
            String key1 = lhs.getKey().toLowerCase();
            String key2 = rhs.getKey().toLowerCase();

            return key1.compareTo(key2);
        }
    }

    protected class StringSizeComparator implements Comparator<Map.Entry<String, VideoEntity>> {
        @Override
        public int compare(Entry<String, VideoEntity> f1, Entry<String, VideoEntity> f2) {
            int f1Count = f1.getValue().childFile.size();
            int f2Count = f2.getValue().childFile.size();

            // Ascending by file count. For example, entries with 3 and 12 files give -1, so the
            // 3-file folder comes first.
            return f1Count == f2Count ? 0 : f1Count > f2Count ? 1 : -1;
        }
    }

    public class ReverseComparatorStrng implements Comparator<Map.Entry<String, VideoEntity>>, Serializable {

        private static final long serialVersionUID = 1L;

        private Comparator<Map.Entry<String, VideoEntity>> com;

        public ReverseComparatorStrng(Comparator<Map.Entry<String, VideoEntity>> cmp) {
            this.com = cmp;
        }

        @Override
        public int compare(Entry<String, VideoEntity> lhs, Entry<String, VideoEntity> rhs) {
            int cmp = com.compare(lhs, rhs);
            // Flips the sign of the wrapped result: 1 gives -1, -1 gives 1 (since -1 | 0x7FFFFFFF
            // is -1), and 0 stays 0. For Integer.MIN_VALUE, OR-ing in its shifted copy gives
            // 0xC0000000, whose negation is positive, so the sign still flips where plain negation
            // would not.
            return -(cmp | cmp >>> 1);
        }
    }

    protected class ReadCountComparator implements Comparator<Map.Entry<String, VideoEntity>> {
        @Override
        public int compare(Entry<String, VideoEntity> f1, Entry<String, VideoEntity> f2) {
            int f1value = f1.getValue().visitObject.counts;
            int f2value = f2.getValue().visitObject.counts;

            // Ascending by stored visit count, so the least-visited bucket comes first unless the
            // order is reversed.
            return f1value > f2value ? 1 : (f1value < f2value ? -1 : 0);
        }
    }

    protected class ReadTimeComparator implements Comparator<Map.Entry<String, VideoEntity>> {
        @Override
        public int compare(Entry<String, VideoEntity> f1, Entry<String, VideoEntity> f2) {
            Date f1value = f1.getValue().visitObject.lastTime;
            Date f2value = f2.getValue().visitObject.lastTime;

            // Compares last-visit times in milliseconds in ascending order. Buckets never visited
            // carry -1 and sort first.
            return f1value.getTime() > f2value.getTime() ? 1 : (f1value.getTime() < f2value.getTime() ? -1 : 0);
        }
    }

    public class SmartStringComparator implements Comparator<Map.Entry<String, VideoEntity>> {

        @Override
        public int compare(Map.Entry<String, VideoEntity> lhs, Map.Entry<String, VideoEntity> rhs) {
            int comres = 0;

            String allVideoLabel = mLister.getString(R.string.all_video);
            String youtubeLabel = mLister.getString(R.string.video_youtube);

            // The all-video entry sorts first, then YouTube, and after that the others by
            // ascending visit count, then ascending last-visit time.
            if (lhs.getKey().equals(allVideoLabel) && rhs.getKey().equals(youtubeLabel)) {
                comres = -1;
            } else if (lhs.getKey().equals(youtubeLabel) && lhs.getKey().equals(allVideoLabel)) {
                comres = 1;
            } else if (lhs.getKey().equals(allVideoLabel)) {
                comres = -1;
            } else if (rhs.getKey().equals(allVideoLabel)) {
                comres = 1;

            } else if (lhs.getKey().equals(youtubeLabel)) {
                comres = -1;
            } else if (rhs.getKey().equals(youtubeLabel)) {
                comres = 1;
            } else {

                VideoSortDataBin f1value = lhs.getValue().visitObject;
                VideoSortDataBin f2value = rhs.getValue().visitObject;

                if (f1value.counts > f2value.counts) {
                    comres = 1;
                } else if (f1value.counts < f2value.counts) {
                    comres = -1;
                } else if (f1value.lastTime.getTime() > f2value.lastTime.getTime()) {
                    comres = 1;
                } else if (f1value.lastTime.getTime() < f2value.lastTime.getTime()) {
                    comres = -1;
                } else {
                    // On a full tie, the names are compared with their arguments swapped, so equal
                    // buckets fall in descending lowercase name order, for example "zoo" before
                    // "art".
                    comres = rhs.getKey().toLowerCase().compareTo(lhs.getKey().toLowerCase());
                }
            }

            return comres;
        }
    }

}
