/*
 * Lists the video files of one media bucket and serves them by position to the page's list,
 * search, toolbar and paste operations. The bucket is chosen by an index into
 * VideoClassicDataProvider.mappingList. gotoDir parses the path into currentId and reuses that
 * entry's cached child list, dropping files that no longer exist. A pull-to-refresh instead
 * queries the media store by the entry's bucket id. Both paths fill the files list that every
 * accessor reads, so a gotoDir call must come first. The static isSafebox flag, read once at
 * construction, picks the toolbar client.
 */
package obbetra.filexpert.dataprovider.clss.video;

import android.database.Cursor;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.FakeDirLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.dataprovider.safebox.MoveIntoClassSafeBoxToolbarClient;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class VideoItemDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider, IsLocalFile {	
	/**
	 * Stays -1 until gotoDir runs; mappingList.get(-1) throws, so getReadablePath returns ""
	 * before then.
	 */
	public int currentId = -1;
	static boolean isSafebox = false; 
	/**
	 * The placeholder is bound to the bucket id in refreshDataFromData.
	 */
	private final String selection = MediaStore.Video.Media.BUCKET_ID + "= ?";
	/**
	 * Null until gotoDir or a refresh runs. It may be the very list held by the mapping entry, so
	 * pruning or clearing it changes that entry too.
	 */
	private List<FeLogicFile> files;
	
	public VideoItemDataProvider(LegacyPageData<?> pageData, DataViewProvider vp) {
		super(pageData, (LegacyDataViewProviderBase) vp);
		init();
	}

	private void init() {
			setSearchClient(new DefaultSearchClient(getLister(), this));
			if(!isSafebox) {
				setToolbarClient(new FileOperateToolbarClient(this, false));
			}
			else {
				setToolbarClient(new MoveIntoClassSafeBoxToolbarClient(this));
			}
	}
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
			// The path must be a decimal integer; a NumberFormatException is not caught here.
			currentId = Integer.parseInt(path);
			getDataFromVideo();
		return files.size();
	}
	
	private void getDataFromVideo() {
		try {
			// If the lookup throws, files keeps its previous contents and the exception is only
			// printed.
			files =  VideoClassicDataProvider.mappingList.get(currentId).getValue().childFile;
		if (files == null) {
			files = new ArrayList<FeLogicFile>();
		}
		// Drop entries whose files no longer exist
		Iterator<FeLogicFile> iterator = files.iterator();
		while (iterator.hasNext()) {
			FeLogicFile cur = iterator.next();
			// Null entries are kept, not removed.
			if (null == cur) {
				continue;
			}
			if (!cur.exists()) {
				iterator.remove();
			}
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void refreshDataFromData() {
		Cursor cur = null;
		// Cleared in place rather than replaced, so anything sharing this list sees it emptied.
		if (files != null) {
			files.clear();
		}
		else  {
			files= new ArrayList<FeLogicFile>();
		}
	
		try {
			// If external storage is not mounted, files stays empty.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String buckeId=VideoClassicDataProvider.mappingList.get(currentId).getValue().forderId;
				cur = FeUtil.getManagedCursorUsingLoader(getLister(), VideoClassicDataProvider.URI, 
						VideoClassicDataProvider.columns, selection, new String[] { String.valueOf(buckeId) }, null);						
				// moveToFirst runs before the count check, so the do-while reads the first row
				// before advancing; an empty cursor skips the loop.
				cur.moveToFirst();
				
				if( cur.getCount() > 0 ) {
					do {
						String p = cur.getString( cur.getColumnIndex( MediaStore.Video.Media.DATA ) );
						FeLogicFile cp =  LocalNormalFileDataProvider.getLocalFeLogicFileInstance(p);
						// Paths that give no file object or no longer exist are skipped.
						if (cp != null &&cp.exists()) {
							files.add(cp);
						}
					} while( cur.moveToNext() );
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			// The cursor is closed on every path, including after an exception.
			if(cur != null && !cur.isClosed())
				cur.close();
		}
	}
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode, boolean callFromPullToRefresh) {
		// A pull-to-refresh re-queries the media store; any other call reuses the cached list.
		if(callFromPullToRefresh) {
			refreshDataFromData();
			return files.size();
		} else return gotoDir(path, mode);
	}
	
	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> ftc = getFeLogicFileComparator();
		if(ftc != null) {
			// Order mode 1 sorts descending by wrapping the comparator; any other value sorts
			// ascending.
			if(getOrderMode() == 1) {
				Collections.sort(files, new ReverseComparator(ftc));
			}
			else Collections.sort(files, ftc);
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.VIDEO_ITEM_MODE;
	}	
	@Override
	public List<String> getContentsNames() {
		List<String> names = new ArrayList<String>();
		int length = files != null ? files.size() : 0;
		if(null != files)
			for(int i = 0; i<length; i++) {
				names.add(files.get(i).getName());
			}
		return names;
	}

	@Override
	public String getName(int index) {
		try {
			// An index at or past the end gives ""; a negative index throws, which is caught and
			// also gives "".
			return files.size() > index ? files.get(index).getName() : "";
		}
		catch(Exception e) {
			return "";
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		CheckedTextView ctv_select_btn;
		// List rows and grid cells use different checkbox ids.
		if(getListMode() == LegacyPageData.LIST_MODE) ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		else ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
		// A long press only selects; an item that is already checked is left unchanged.
		if(!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FeLogicFile file = files.get(position);
		// In picker mode the file is returned to the caller and the screen closes; otherwise it is
		// opened through FileOperator.
		if (getLister().isFilePickerMode()) {
			getLister().sendContentBack(new File(file.getPath()));
			getLister().finish();
		}
		else {
			FileOperator.perform_file_operation(getWritableLogicFile(position), getLister());
		}
	}
	
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}
	@Override
	public String getPath(int index) {
		return files != null && index < files.size() ? files.get(index).getPath() : "";
	}
	
	/**
	 * Returns the file object at the given position.
	 * @param index
	 * @return
	 * @throws FileNotFoundException
	 */	
	public File getFile(int index) throws FileNotFoundException {
		String picturePath = null;
		File picturejavafile = null;			
		// Gives null when files is null or the index is past the end.
		picturePath = files != null&& index < files.size() ?files.get(index).getPath():null;
		picturejavafile = picturePath!=null ? new File(picturePath) :null;
		return picturejavafile;			
	}

	@Override
	public String getReadablePath() {
		try {
			// The mapping entry's key serves as the displayed path.
			return VideoClassicDataProvider.mappingList.get(currentId).getKey().toString();
		}
		catch(Exception e) {
			return "";
		}
	}
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> mulRes = getMulResult();
		Set<Object> res = new HashSet<Object>();
		// A position past the end maps to null, and the HashSet keeps at most one null.
		for(Integer i : mulRes) {
			res.add(getWritableLogicFile(i.intValue()));
		}
		return res;
	}
	
	@Override
	public Object getSinglePasteDataCopy(int index) {
		// Returns null only when the list is empty.
		return files.size() > 0 ? files.get(index) : null;
	}
	
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		for(FeLogicFile fe : files) {
			// Returns the first entry whose path string matches exactly.
			if(fe.getPath().equals(path)) return fe;
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		// Null when the list is empty or the index is at or past its size.
		return files.size() > 0 ?  (files.size() > index ? (files.get(index)) : null) : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Wraps the whole list as one pseudo-directory labelled "VIDEO".
		return new FakeDirLogicFile(files,"VIDEO");
	}
	@Override
	public FeLogicFile getWritableLogicFile(Object data) {
		// The object must be an FeLogicFile, such as one from getSelectedDataSnapshot.
		return (FeLogicFile) data;
	}
}
