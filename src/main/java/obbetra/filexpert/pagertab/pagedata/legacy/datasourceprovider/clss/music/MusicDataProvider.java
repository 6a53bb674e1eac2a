/*
 * Builds the music tab's list from the system audio media store and serves it to the view
 * provider, click handlers and selection and paste code. gotoDir fills files either from slot 0 of
 * the lister's shared myDocData cache or, when that is missing or unavailable, by querying the
 * store and storing the result there. The resulting count is also written into settings. files is
 * the state shared by every index-based accessor. sortResultIfNeeded reorders it in place, and
 * onProviderExit swaps in an empty list and releases this tab's cache reference.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.music;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileFactory;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.ClassLocalFileLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.DefaultClassToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalDirLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;
import obbetra.filexpert.statistics.StatisticsHelper;

public class MusicDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider,FeLogicFileDataProvider{
	/**
	 * Audio on external storage; of the columns below, only DATA is read.
	 */
	private static final Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

	
	public static final String ACTION_VIEW_ALL_MUSiC = "obbetra.filexpert.action.view_all_musics";
	
	/**
	 * Null until gotoDir runs. getName, getWritableLogicFile(int) and getSinglePasteDataCopy call
	 * size() unguarded, so they expect gotoDir to have run first.
	 */
	private List<FeLogicFile> files;
	StatisticsHelper sh;
	
	private String[] columns = { MediaStore.Audio.AudioColumns.TITLE,
			MediaStore.Audio.AudioColumns.DURATION,
			MediaStore.Audio.AudioColumns.ARTIST,
			MediaStore.Audio.AudioColumns._ID,
			MediaStore.Audio.AudioColumns.DISPLAY_NAME,
			MediaStore.Audio.AudioColumns.DATA,
			MediaStore.Audio.AudioColumns.ALBUM_ID,
			MediaStore.Audio.AudioColumns.MIME_TYPE};
	
	public MusicDataProvider(LegacyPageData pageData, DataViewProvider musicDataViewProvider) {

		super(pageData, (LegacyDataViewProviderBase) musicDataViewProvider);

		init();
	}

	private void init() {
		sh = StatisticsHelper.getInstance(getLister());

		setSearchClient(new DefaultSearchClient(this));
		setToolbarClient(new DefaultClassToolbarClient(this));
	}
	
	@Override
	public int gotoDir(String path,DIR_ENTER_MODE mode) {

		// With no cache yet, it is created first. In either case a fresh list is then filled from
		// the media store. The cached list is reused only when slot 0 reports data available, and
		// even then a null result falls back to a query.
		if(getLister().myDocData==null || !getLister().myDocData.isDataAvailable(0)){
			if(getLister().myDocData==null)
				getLister().initMyDocData();
			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		}else{
			files = getLister().myDocData.getData(0);
			if(files == null) {
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		}		
		if (files == null)
			return -1;
		else{
			// The count is saved in settings and then returned as the number of rows.
			FileExpertSettings mSetting = FileLister.getInstance().mSettings;
			mSetting.setMicCount(files.size());
			return files.size();
		}		
	}
	
	private void getDataFromDbThenAdd() {
		// Only query the media store while external storage is mounted
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			final Cursor musicCursor = FeUtil.getManagedCursorUsingLoader(getLister(), URI,
					columns, null, null, null);
			// moveToFirst before the loop and moveToNext at the end of each pass make the loop
			// visit exactly getCount rows. With zero rows the body never runs.
			musicCursor.moveToFirst();
			
			int count = musicCursor.getCount();
			for (int i = 0; i < count; i++) {
				String path = musicCursor.getString(musicCursor
						.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
				final FeLogicFile logicFile = FeLogicFileFactory.getFeLogicFile(path);
				// Only paths that resolve to a local-file logic file existing on disk are kept.
				// For example, a store entry for a deleted track is skipped.
				if(logicFile != null && logicFile.getAttachedDataProvider() instanceof LocalFileDataProvider){
					if (logicFile.exists())
						files.add(logicFile);
				}
				musicCursor.moveToNext();
			}

			musicCursor.close();
			// Stored in slot 0 under this tab's id so a later gotoDir can reuse it. When storage
			// is not mounted nothing is cached and files stays an empty list.
			getLister().myDocData.setData(0, files,getTabId());
		}
		
	}

	
	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}
	
	@Override
	public void sortResultIfNeeded() {
		// With no comparator from the base class, the list keeps media-store order.
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if(comparator!=null){
			Collections.sort(files, comparator);
	    }
	}
	
	@Override
	public int getHandleMode() {
		return 15;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> musicNames = new ArrayList<String>();
		if(files != null){
			for(int i = 0; i < files.size(); i++){
				musicNames.add(files.get(i).getName());
			}
			return musicNames;
		} else {
			return musicNames;
		}	
	}
	
	@Override
	public String getName(int index) {
		// An empty list gives ""; otherwise index must lie within the list.
		return (files.size() > 0) ? files.get(index).getName() : "";
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		FeLogicFile file = getWritableLogicFile(position);

		// Type 0 opens the file menu and type 1 the directory menu. Any other type shows nothing,
		// but the click is still consumed.
		if(file.getType()==0){
			new ClassLocalFileLongClickListener(mPageData,file).showMenu(getLister());
		}else if(file.getType()==1){
			new LocalDirLongClickListener(mPageData,file).showMenu(getLister());
		}
		
		return true;
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The path is resolved to a new logic file rather than reusing the stored one. An
		// out-of-range position yields an empty path.
		String path = getPath(position);
		FileOperator.perform_file_operation(FeLogicFileFactory.getFeLogicFile(path), getLister());
	}
	
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}
	
	@Override
	public void onProviderExit() {
		super.onProviderExit();
		// Drops this tab's list, then releases this tab's slot-0 reference.
		if(files != null)
			this.files = new ArrayList<FeLogicFile>();
		
		if(getLister().myDocData!=null)
			getLister().myDocData.cleanRef(0, getTabId());
	}
	
	@Override
	public String getPath(int index) {
		// A too-large index or an unloaded list gives "" instead of throwing. The index must not
		// be negative.
		if(files != null && index < files.size()){
			return files.get(index).getPath();
		}else {
			return "";
		}
	}
	
	/**
	 * Nothing here throws FileNotFoundException. Out-of-range indexes and null paths return null,
	 * which callers treat as no info.
	 */
	public File getFile(int index) throws FileNotFoundException{
		if(files != null && index < files.size()){
			String musicPath = files.get(index).getPath();
			return (musicPath != null) ? new File(musicPath) : null;
		}else {
			return null;
		}
		
	}
	
	@Override
	public boolean isSingleInstance() {
		return false;
	}
	
	@Override
	public List<Object> getAllDataSnapshot(){
		// The references are copied into a new list, so the snapshot stays intact when files is
		// later replaced.
		List<Object> snapshot = new ArrayList<Object>();

		if(files != null){
			for(int i = 0; i < files.size(); i++){
				snapshot.add(files.get(i));
			}
			return snapshot;
		} else {
			return snapshot;
		}
	}
	
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Each selected position from the base's multi-selection is mapped to its logic file; the
		// set collapses duplicates.
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		for(Integer i: sets) {
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return (files.size() > 0) ? files.get(index) : null;
	}


	/**
	 * Name-based path lookup is not supported here and returns null.
	 */
	@Override
	public String getPath(String name) {
		return null;
	}

	/**
	 * There is no single listing directory for this list; null is returned.
	 */
	@Override
	public String getListingPath() {
		return null;
	}

	/**
	 * Lookup by name always returns null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		// A linear scan by exact full-path equality that returns the first match, or null when
		// none matches.
		for(FeLogicFile fe : files){
			if(fe.getPath().equals(path)){
				return fe;
			}
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return files.size()>0?files.get(index):null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Cast only: obj must already be an FeLogicFile, such as the items in the snapshots above.
		return (FeLogicFile) obj;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Wraps the current list in a directory-like logic file labelled "MUSIC" for callers that
		// need a current directory.
		return new FakeFeLogicFileDir(files,"MUSIC");
	}
}
