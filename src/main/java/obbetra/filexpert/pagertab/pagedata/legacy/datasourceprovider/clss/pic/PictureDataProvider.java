/*
 * Supplies the image list for a picture category tab. gotoDir fills the files list either from
 * data cached in getLister().myDocData under key 1 or by querying the external MediaStore images
 * table, keeping only existing local files, and writes a fresh result back to that cache with the
 * tab id. The other methods index into files by position, so views, selection and clicks all refer
 * to the same list, which sortResultIfNeeded reorders in place. A tap opens ImageGalleryActivity
 * with every image path and a start index.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.pic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import obbetra.filexpert.pagertab.pagedata.picture.ImageGalleryActivity;
import obbetra.filexpert.statistics.StatisticsHelper;

public class PictureDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider {
	
	private static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private List<FeLogicFile> files;
	public static final String ACTION_VIEW_ALL_PIC = "obbetra.filexpert.action.view_all_pics";
	StatisticsHelper sh;
	public String[] getAllPicsDir() {
		List<String> list = new ArrayList<String>();
		for (FeLogicFile file : files) {
			if (FileOperator.isImageFile(
					file.getPath().replaceFirst("/+$", "")
					)) {
				list.add("file://"+file
						.getPath());
			}
			
		}
		return list.toArray(new String[0]);
	}
	
	public PictureDataProvider(LegacyPageData pageData,
			DataViewProvider mvp) {
		super(pageData, (LegacyDataViewProviderBase)mvp);
		init();
	}


	private void init() {
		sh = StatisticsHelper.getInstance(getLister());
		setSearchClient(new DefaultSearchClient(this));
		setToolbarClient(new DefaultClassToolbarClient(this));
	}
	
	@Override
	public int getHandleMode() {
		return 13;
	}
	
	// images column
	private String[] columns = new String[] {
			MediaStore.Images.Media._ID,  
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME};
	
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE dir_enter_mode_f) {
		// The cached list from key 1 is reused when myDocData reports it available. Otherwise, or
		// when the cache returns null, a fresh list is started and MediaStore is queried.
		// initMyDocData must run first because getDataFromDbThenAdd writes its result into
		// myDocData.
		if (getLister().myDocData == null
				|| !getLister().myDocData.isDataAvailable(1)) {
			
			if (getLister().myDocData == null) {
				getLister().initMyDocData();
			}
			
			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		} else {
			files = getLister().myDocData.getData(1);
			if (files == null) {
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		}
		
		if (files == null) {
			return -1;
		}
		
		FileExpertSettings mSetting = FileLister.getInstance().mSettings;
		mSetting.setPicCount(files.size());
		return files.size();
	}

	/**
	 * Appends to files, so the caller must assign an empty list first. Nothing is read or cached
	 * unless external storage is mounted, which leaves files empty.
	 */
	private void getDataFromDbThenAdd() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Cursor pictureCursor = FeUtil.getManagedCursorUsingLoader(getLister(),
					URI, columns, null,
					null, null);

			// moveToFirst comes before the count check so that the do-while reads the first row;
			// an empty cursor skips the loop.
			pictureCursor.moveToFirst();
			if (pictureCursor.getCount() > 0) {
				do {
					FeLogicFile ffFeLogicFile = FeLogicFileFactory.getFeLogicFileFromTab(pictureCursor
							.getString(pictureCursor
									.getColumnIndex(MediaStore.Images.Media.DATA)));
					// A row is kept only if its path maps to an existing FeLogicFile handled by
					// LocalFileDataProvider, so MediaStore rows for deleted files are dropped.
					if (ffFeLogicFile != null
							&& ffFeLogicFile.getAttachedDataProvider() instanceof LocalFileDataProvider
							&& ffFeLogicFile.exists()) {
						files.add(ffFeLogicFile);
					}

				} while (pictureCursor.moveToNext());
			}
			pictureCursor.close();
			// Stores this same list object under key 1 with this tab's id, which lets a later
			// gotoDir reuse it without querying.
			getLister().myDocData.setData(
					1,
					files,
					getTabId());
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> c = getFeLogicFileComparator();
		if (c != null) {
			// Sorts files in place, so the list object obtained from or given to myDocData is
			// reordered too; with no comparator the current order is kept.
			Collections.sort(files, c);
		}
	}

	@Override
	public List<String> getContentsNames() {
		List<String> pictureNames = new ArrayList<String>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				pictureNames.add(files.get(i).getName());
			}
			return pictureNames;
		} else
			return pictureNames;
	}

	@Override
	public String getName(int position) {
		return files.size() > 0 ? files.get(position).getName() : "";
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The menu depends on the entry type: 0 gets the file menu, 1 the directory menu, and any
		// other type none. The click counts as handled in every case.
		FeLogicFile file = getWritableLogicFile(position);
		if (file.getType() == 0) {
			new ClassLocalFileLongClickListener(mPageData, file).showMenu(getLister());
		} else if (file.getType() == 1) {
			new LocalDirLongClickListener(mPageData, file).showMenu(getLister());
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// open the gallery with all picture paths, starting at the clicked one
		sh.recordMenuClick(36);
		Intent i = new Intent(ACTION_VIEW_ALL_PIC);
		i.setClass(getLister(), ImageGalleryActivity.class);
		// Example: if items 0 and 2 are images and item 1 is not, tapping item 2 gives galleryPos
		// 1, its index in the array from getAllPicsDir.
		int galleryPos = 0;
		for (int k = 0; k < position; k++) {
			if (FileOperator.isImageFile(files.get(k).getPath().replaceFirst("/+$", ""))) {
				galleryPos++;
			}
		}
		Bundle bdl = new Bundle();
		bdl.putStringArray("com.nostra13.universalimageloader.IMAGES", getAllPicsDir());
		// The start index counts only the image files before the tapped one, as the array from
		// getAllPicsDir holds only those.
		bdl.putInt("com.nostra13.universalimageloader.IMAGE_POSITION", galleryPos);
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
		// Assigns a new list rather than calling clear, so the list object handed to
		// myDocData.setData is left as it is.
		if (files != null) {
			files = new ArrayList<FeLogicFile>();
		}
		
		if (getLister().myDocData != null) {
			getLister().myDocData.cleanRef(
					1,
					getTabId());
		}
	}

	@Override
	public String getPath(int index) {
		return files != null && index < files.size() ? files.get(index).getPath() : "";
	}

	/**
	 * Returns null instead of throwing when the list is missing, the index is past the end or the
	 * stored path is null; fillListItemView checks for that null.
	 */
	public File getFile(int index) throws FileNotFoundException {
		
		File curFile = null;
		String picturePat = null;
		if (files != null && index < files.size()) {
			picturePat = files.get(index).getPath();
			if (picturePat != null) {
				curFile = new File(picturePat);
			}
			
		}

		return curFile;
	}

	@Override
	public String getPath(String filter) {
		return null;
	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// Copies entries into a new list, so callers can change the snapshot without touching
		// files; the FeLogicFile objects themselves are shared.
		List<Object> r = new ArrayList<Object>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				r.add(files.get(i));
			}
			return r;
		} else
			return r;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Maps each selected position from getMulResult to its FeLogicFile; the HashSet drops
		// repeats if two positions yield the same object.
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		for (Integer i : sets) {
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return files.size() > 0 ? files.get(position) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}
	
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String name) {
		// Linear scan with exact string equality on the path. The first match wins and null means
		// no match, so a trailing slash or a different case finds nothing.
		FeLogicFile fe = null;
		for (FeLogicFile feLogicFile : files) {
			if (feLogicFile.getPath().equals(name)) {
				return feLogicFile;
			}
		}
		return fe;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return files.size() > 0 ? files.get(index) : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return new FakeFeLogicFileDir(files, "PICS");
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object mData) {
		return (FeLogicFile) mData;
	}
}
