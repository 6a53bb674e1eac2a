/*
 * Lists local video files, taking them from the Android media store and, when SQL retrieval is on,
 * adding video-extension matches from the SD card index that the media store did not report.
 * gotoDir rebuilds the files list, whose order then drives clicks, selection, paste and path
 * lookups by position; sortResultIfNeeded reorders that same list in place. The static maps table
 * of path to media id is rebuilt by each media store query and shared by all instances, and
 * gotoDir checks index results against it to skip duplicates. A click either returns the file to a
 * picker caller or hands it to the generic file operation.
 */
package obbetra.filexpert.dataprovider.clss.video.localvideo;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.SDCardScanner;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.base.FakeDirLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.search_engine.SearchEngineFactory;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class LocalVideoDataProvider extends LegacyDataProviderBase implements
        PasteboardDataProvider, FeLogicFileDataProvider, IsLocalFile {

    /**
     * Query target: videos on external storage.
     */
    private static final Uri URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Id, full path and display name are requested; the loop reads only the id and the path.
     */
    private static String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
    /**
     * Static, so every instance and every caller of getDataFromDbThenAdd share it; it stays null
     * until the first query.
     */
    public static Map<String, Long> maps;

    /**
     * Cleared and refilled by each gotoDir; positions coming from the view index straight into it.
     */
    private List<FeLogicFile> files;

    public LocalVideoDataProvider(LegacyPageData<?> pageData, DataViewProvider vp) {
        super(pageData, (LegacyDataViewProviderBase) vp);
        init();
    }

    /**
     * Runs from the constructor, so the search and toolbar clients exist before any navigation.
     */
    private void init() {
        setSearchClient(new DefaultSearchClient(getLister(), this));
        setToolbarClient(new FileOperateToolbarClient(this, false));

        if (files == null) {
            files = new ArrayList<FeLogicFile>();
        }
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE mode) {

        // Must come before the merge below, because it rebuilds maps, which the index results are
        // checked against.
        getDataFromDbThenAdd(getLister(), files);
        if (SearchEngineFactory.isSQLRetrieval()) {
            List<FeLogicFile> filesSQL = SDCardScanner.getSearchResultForType(FileOperator.video_extend_name, this);
            for (FeLogicFile file : filesSQL) {
                // A path already returned by the media store is skipped; a file found only by the
                // index is appended after all media store entries.
                if (!maps.containsKey(file.getPath())) {
                    files.add(file);
                }
            }
        }

        if (files == null) {
            return -1;
        } else {
            FileExpertSettings mSetting = FeApp.getSettings();
            // The video count in settings is rewritten every time the list is rebuilt.
            mSetting.setVideoCount(files.size());
            return files.size();
        }
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE mode, boolean callFromPullToRefresh) {
        // Only pull-to-refresh rebuilds the index; ordinary navigation reuses the existing one.
        if (callFromPullToRefresh) {
            SDCardScanner.refreshIndex();
        }
        return gotoDir(path, mode);
    }

    /**
     * 通过数据库获取视频数据
     *
     * @param allFiles 如果为空，则不获取FeLogicFile对象
     */
    public static void getDataFromDbThenAdd(Activity context,
                                             List<FeLogicFile> allFiles) {
        Cursor videoCursor = null;

        // Clears the existing map or creates it on first use, so after this call maps holds only
        // this query's rows.
        if (maps != null) {
            maps.clear();
        } else {
            maps = new HashMap<String, Long>();
        }
        // With a null list only the path-to-id map is rebuilt and no file objects are created.
        if (allFiles != null) {
            allFiles.clear();
        }

        try {
            // If storage is not mounted nothing is queried, and both the map and the list stay
            // empty.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                videoCursor = FeUtil.getManagedCursorUsingLoader(context, URI, columns, null, null, null);
                if (videoCursor != null) {
                    videoCursor.moveToFirst();
                    int count = videoCursor.getCount();
                    // The count check keeps an empty cursor out of the do-while, which reads the
                    // current row before testing for more.
                    if (count > 0) {
                        do {
                            String path =  videoCursor
                                    .getString(videoCursor
                                            .getColumnIndex(MediaStore.Video.Media.DATA));
                            Long id = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                            // Every row goes into the map, even rows whose file is missing or
                            // hidden, so gotoDir's duplicate check also keeps those out of the
                            // index results.
                            maps.put(path, id);
                            if (allFiles != null) {
                                FeLogicFile ffFeLogicFile = FeLogicFileFactory
                                        .getFeLogicFile(path);
                                // Rows whose file no longer exists are left out of the list.
                                if (ffFeLogicFile != null && ffFeLogicFile.exists()) {
									if (FeApp.getSettings().isShowHiddenDirs()) {
										allFiles.add(ffFeLogicFile);
									}else {
										// With hidden items off, only the file's own name is
										// tested, so a visible file inside a dot-folder is still
										// kept.
										if (!ffFeLogicFile.getName().startsWith(".")) {
											allFiles.add(ffFeLogicFile);
										}
									}
                                }
                            }
                        } while (videoCursor.moveToNext());
                    }

                    videoCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
        Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
        if (comparator != null) {
            // Order mode 1 sorts with the comparator reversed and any other value uses it as is; a
            // null comparator leaves the query order.
            if (getOrderMode() == 1) {
                Collections.sort(files, new LegacyDataProviderBase.ReverseComparator(comparator));
            } else {
                Collections.sort(files, comparator);
            }
        }
    }

    @Override
    public int getHandleMode() {
        return 51;
    }

    @Override
    public List<String> getContentsNames() {
        List<String> videoNames = new ArrayList<String>();
        if (files != null) {
            for(int i = 0; i < files.size(); i++){
                videoNames.add(files.get(i).getName());
            }
            return videoNames;
        }
        return videoNames;
    }

    @Override
    public String getName(int index) {
        // An empty list or any bad index gives an empty string instead of an exception.
        try {
            if (files.size() > 0)
                return files.get(index).getName();
        } catch (Exception e) {
        }
        ;
        return "";
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        CheckedTextView ctv_select_btn = null;
        // List and grid rows keep their check box under different view ids.
        if (getListMode() == LegacyPageData.LIST_MODE) {
            ctv_select_btn = (CheckedTextView) view
                    .findViewById(R.id.ctv_sel);
        } else {
            ctv_select_btn = (CheckedTextView) view
                    .findViewById(R.id.ctv_select);
        }
        // A long press only selects: a row that is already checked stays checked, and the event is
        // always consumed.
        if (!ctv_select_btn.isChecked()) {
            setChecked(position, true);
            ctv_select_btn.toggle();
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FeLogicFile file = files.get(position);

        // In picker mode the file goes back to the caller and the activity finishes instead of
        // opening the file.
        if (getLister().isFilePickerMode()) {
            getLister().sendContentBack(new File(file.getPath()));
            getLister().finish();
            return;
        }

        FileOperator.perform_file_operation(getWritableLogicFile(position), getLister());
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        // Selected positions become file objects; a position past the end of the list adds null to
        // the set.
        Set<Integer> sets = getMulResult();
        Set<Object> results = new HashSet<Object>();
        for (Integer i : sets) {
            results.add(getWritableLogicFile(i.intValue()));
        }
        return results;
    }

    @Override
    public Object getSinglePasteDataCopy(int index) {
        // Only an empty list is guarded here; any other out-of-range index throws.
        return files.size() > 0 ? files.get(index) : null;
    }

    @Override
    public String getPath(int index) {
        // Returns an empty string when there is no list or the index is at or past the end.
        return  files != null && index < files.size() ? files.get(index).getPath() : "";
    }

    /**
     * Returns null when the index is out of range or the stored path is null; nothing in this body
     * throws the declared exception.
     */
    public File getFile(int index) throws FileNotFoundException {
        File file = null;
        if (files != null && index < files.size()) {
            String videoPath =  files.get(index).getPath();
            if ( videoPath != null ) {
                file = new File(videoPath);
            }
        }
        return file;
    }

    @Override
    public String getReadablePath() {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String path) {
        // Linear scan with exact path string comparison; returns the first match, or null.
        Iterator<FeLogicFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            FeLogicFile fe = iterator.next();
            if (fe.getPath().equals(path))
                return fe;
        }
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int index) {
        // Null when the list is empty or the index is at or past its end.
        return files.size() > 0 ? ( files.size() > index ? files.get(index) : null ) : null ;
    }

    @Override
    public FeLogicFile getWritableLogicFile(Object obj) {
        // Plain cast; any object that is not an FeLogicFile throws ClassCastException.
        return (FeLogicFile) obj;
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        // Wraps the current list in a FakeDirLogicFile labelled VIDEO to stand for the current
        // location.
        return new FakeDirLogicFile(files, "VIDEO");
    }

}
