/*
 * Lists every picture on external storage as a browsable category. gotoDir fills the files list
 * either from the lister's shared document-data cache under key 1 or by querying the MediaStore.
 * After a query it stores the list back into that cache for this tab. The index-based accessors,
 * selection, paste and click handlers all read that one list. onProviderExit drops the list and
 * releases this tab's hold on the cache entry.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Pictures;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFileFactory;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.ClassLocalFileLongClickListener;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalDirLongClickListener;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.gallery.GalleryView;
import obbetra.filexpert.statistics.StatisticsHelper;

public class PictureDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider,PasteboardDataProvider,SearchResultDataSource{

	private static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	private List<FeLogicFile> files;
	/**
	 * The query fetches these columns, but only DATA is read when building the list.
	 */
	private String [] columns = {MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME};
	StatisticsHelper sh ;
	public PictureDataProvider(FileLister fileLister, DataViewProvider viewProvider,int tab) {
		super(fileLister, viewProvider, tab);
		sh = StatisticsHelper.getInstance(fileLister);
		
	}

	public final static String ACTION_VIEW_ALL_PIC = "obbetra.filexpert.action.view_all_pics";
	
	/**
	 * Returns null unless the provider now active in FileLister is a PictureDataProvider whose
	 * list has been loaded; otherwise it wraps that list as a pseudo-directory.
	 */
	public static FeLogicFile getAllPicsDir(){
		FeDataProvider p = FileLister.getCurrentProvider();
		if (p instanceof PictureDataProvider){
			PictureDataProvider pp = (PictureDataProvider) p;
			if (pp.files != null){
				return pp.getCurrentPathLogicFile();
			}
		}
		return null;
	}
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// data type 1 is the image category in the shared document data cache
		if (getLister().myDocData != null && getLister().myDocData.isDataAvailable(1)){
			// Reuses the cached picture list when the cache reports it available. It falls back to
			// a fresh MediaStore query if the cached value is null.
			files = getLister().myDocData.getData(1);
			if (files == null){
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		}else{
			if (getLister().myDocData == null){
				// The cache is created first because getDataFromDbThenAdd writes into myDocData at
				// the end and would dereference it.
				getLister().initMyDocData();
			}
			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		}

		// The returned count is the number of pictures now in the list.
		return files == null ? -1:files.size();
	}

	private void getDataFromDbThenAdd() {
		// When external storage is not mounted, nothing is queried or cached, and files stays as
		// the empty list gotoDir just created.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			Cursor pictureCursor = FeUtil.getManagedCursorUsingLoader(getLister(), URI, columns, null, null,  null);
			pictureCursor.moveToFirst();	
			// moveToFirst is called before the count check, so the do-while only runs when there
			// is a current row.
			if (pictureCursor.getCount() > 0){
				do{
					FeLogicFile ffFeLogicFile = FeLogicFileFactory.getFeLogicFile(pictureCursor.getString(pictureCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					// A row is kept only if the factory makes a file for its path, that file
					// belongs to the local file provider and it exists on disk. Stale MediaStore
					// rows for deleted files are dropped this way.
					if(ffFeLogicFile != null  && ffFeLogicFile.getAttachedDataProvider() instanceof LocalFileDataProvider && ffFeLogicFile.exists()){
						files.add(ffFeLogicFile);
					}
				}while (pictureCursor.moveToNext());
			}
			pictureCursor.close();
			// The new list is published to the shared cache under key 1, tagged with this tab.
			getLister().myDocData.setData(1, files, getTab());
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null){
			// Sorting is in place on the list, which may be the same list held in the shared
			// cache.
			Collections.sort(files,comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return 13;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> pictureNames = new ArrayList<String>();
		if (files != null){
			for (int i = 0; i < files.size(); i++){
				pictureNames.add(files.get(i).getName());
			}
		}
		return pictureNames;
	}

	@Override
	public String getName(int index) {
		// On an empty list this returns "" for any index; otherwise the index must be in range.
		return files.size() > 0? files.get(index).getName() : "";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Type 0 opens the file menu and type 1 the directory menu; any other type shows nothing,
		// but the long click is still reported as handled.
		FeLogicFile file = getWritableLogicFile(position);
		// type 0 is a file, type 1 a directory
		if (file.getType() == 0){
			(new ClassLocalFileLongClickListener(file)).showMenu(getLister());
		}else if (file.getType() == 1){
			(new LocalDirLongClickListener(file)).showMenu(getLister());
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		sh.recordMenuClick(0x24);
		Intent i = new Intent(ACTION_VIEW_ALL_PIC);
		i.setClass(getLister(), GalleryView.class);

		Bundle bdl = new Bundle();		

		// The gallery receives the tapped picture's path under the "filename" key; getPath gives
		// "" for an out-of-range position.
		bdl.putString("filename", getPath(position));
		i.putExtras(bdl);	
		
		getLister().startActivity(i);	
		
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		// The list is let go before this tab's reference to the cached data is released.
		if (files != null){
			// A new empty list is assigned rather than clearing the existing one, so the old list
			// object itself is left unchanged.
			files = new ArrayList<FeLogicFile>();
		}
		if (getLister().myDocData != null){
			getLister().myDocData.cleanRef(1,getTab());
		}
	}

	@Override
	public String getPath(int index) {
		// Unlike getName, this checks both null and the index range, returning "" when either
		// fails.
		return files != null &&  index < files.size()? files.get(index).getPath() : "" ;
	}

	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> r = new ArrayList<Object>();
		if (files != null){
			for (int i = 0; i < files.size(); i++){
				r.add(files.get(i));
			}
		}
		return r;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Each selected index from getMulResult is mapped to its file, and the HashSet keeps each
		// distinct file once.
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		for (Integer i : sets){
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return files.size() > 0 ? files.get(index) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		// Linear scan by exact path string; the first matching entry is returned, or null if none
		// matches.
		for (FeLogicFile file: files){
			if(file.getPath().equals(path)){
				return file;
			}
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return files.size() > 0 ? files.get(index) : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Each call makes a new pseudo-directory over the current list, labelled "PICS".
		return new FakeFeLogicFileDir(files,"PICS");
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// The object must already be a FeLogicFile, or the cast throws ClassCastException.
		return (FeLogicFile)obj;
	}

}
