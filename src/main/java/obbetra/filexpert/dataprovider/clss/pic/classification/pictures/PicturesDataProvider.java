/*
 * Lists media-store images whose paths fall outside three camera folders, keeping only existing
 * files whose provider is a local-file provider. gotoDir fills the shared files list from the
 * search index, from slot 1 of the lister's document-data cache, or from a fresh query that is
 * then cached in that slot. Every accessor reads that list, so gotoDir has to run first. A tap
 * returns the file to a picking caller or opens the gallery activity at the image's index.
 */
package obbetra.filexpert.dataprovider.clss.pic.classification.pictures;

import android.content.Intent;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.java.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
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
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.picture.ImageGalleryActivity;
import obbetra.filexpert.search_engine.SearchEngineFactory;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class PicturesDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider, IsLocalFile {
	
	public static final String ACTION_VIEW_ALL_PIC = "obbetra.filexpert.action.view_all_pics";

	/**
	 * Current result list. It is null until gotoDir assigns it, and each gotoDir call replaces it.
	 */
	private List<FeLogicFile> files;

	private static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Three NOT LIKE clauses joined by AND, so a row is dropped if its path matches any one
	 * pattern. Other DCIM subfolders are not excluded.
	 */
	private static final String selection = MediaStore.Images.Media.DATA + " not like ? and "
			+ " " + MediaStore.Images.Media.DATA + " not like ? and "
			+ " " + MediaStore.Images.Media.DATA + " not like ?";
	/**
	 * Three patterns bound in order to the three placeholders; Java allows the trailing comma in
	 * an array initializer.
	 */
	private static final String[] selectionArgs = { "%/dcim/camera/%",
			"%/DCIM/100MEDIA/%",
			"%/DCIM/100ANDRO/%",};
	private String[] columns = {BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
	private static final String order = MediaStore.MediaColumns.DISPLAY_NAME + " asc";

	public PicturesDataProvider(LegacyPageData<?> pageData, DataViewProvider pictruesDataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) pictruesDataViewProvider);
		init();
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(getLister(), this));
		setToolbarClient(new FileOperateToolbarClient(this, false));
	}
	
	public String[] getAllPicsDir(){
		List<String> list = new ArrayList<String>();
		for(FeLogicFile file : files){
			if(FileOperator.isImageFile(file.getPath().replaceFirst("/+$", "") ) )
			list.add("file://" + file.getPath());
		}
		return list.toArray(new String[0]);
	}

	@Override
	public int gotoDir(String pathname, DIR_ENTER_MODE mode) {

		if (SearchEngineFactory.isSQLRetrieval()) {
			files = SDCardScanner.getSearchResultForType(FileOperator.image_extend_name, this);
		} else if (getLister().myDocData != null && getLister().myDocData.isDataAvailable(1)) {
			files = getLister().myDocData.getData(1);

			if (files == null) {
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}

		} else {
			// The cache must exist before the query method stores its result through setData.
			if (getLister().myDocData == null) {
				getLister().initMyDocData();
			}

			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		}

		// Only the search-index branch can leave files null, and that case is reported as -1.
		if (files == null)
			return -1;

		FileExpertSettings mSetting = FeApp.getSettings();
		mSetting.setPic_class_picture_Count(files.size());

		return files.size();

	}

	@Override
	public int gotoDir(String pathname, DIR_ENTER_MODE mode, boolean callFromPullToRefresh) {
		// A pull-to-refresh rebuilds the search index, then loads as usual.
		if (callFromPullToRefresh) {
			SDCardScanner.refreshIndex();
		}
		return gotoDir(pathname, mode);
	}

	/**
	 * Appends matching files to files, closes the cursor, and caches the list in slot 1. If
	 * storage is unmounted, nothing is added or cached. A StaleDataException is logged, and the
	 * partial list is kept but not cached.
	 */
	private void getDataFromDbThenAdd() {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				Cursor cursor = FeUtil.getManagedCursorUsingLoader(getLister(), URI, columns, selection, selectionArgs, order);
				// The count check stops the do-while from reading a row from an empty cursor.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					do {
						FeLogicFile mFile = FeLogicFileFactory.getFeLogicFile(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
						// Unlike the photos list, files are also kept only when their provider is
						// a local-file provider, besides being non-null and existing on disk.
						if (mFile != null && mFile.getAttachedDataProvider() instanceof LocalFileDataProviderBase && mFile.exists()) {
							files.add(mFile);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				getLister().myDocData.setData(1, files, mPageData.getTabId());
			}
		} catch (StaleDataException e) {
			L.wFrank(e);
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
			// A null comparator means no sorting; order mode 1 reverses the comparator.
			if (getOrderMode() == 1) { // 如果是倒序的，设置一下
				Collections.sort(files, new ReverseComparator(c));
			} else {
				Collections.sort(files, c);
			}
		}
	}

	@Override
	public int getHandleMode() {
		return 40;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> pictureNames = new ArrayList<String>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				pictureNames.add(files.get(i).getName());
			}

			return pictureNames;
		}

		return pictureNames;
	}

	/**
	 * Returns "" only for an empty list; otherwise pos must be a valid index.
	 */
	@Override
	public String getName(int pos) {
		return files.size() > 0 ? files.get(pos).getName() : "";
	}

	/**
	 * Chooses the checkbox id for list or grid layout. A long press only selects an item, and
	 * returning true consumes the event.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		CheckedTextView ctv_select_btn;
		if (getListMode() == LegacyPageData.LIST_MODE)
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		else
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);

		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}

		return true;
	}

	/**
	 * Picker mode returns the file and closes; otherwise the gallery opens on the image list at
	 * this file's index in it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FeLogicFile file = files.get(position);
		if (getLister().isFilePickerMode()) {
			getLister().sendContentBack(new File(file.getPath()));
			getLister().finish();
		} else {
			Intent i = new Intent(PicturesDataProvider.ACTION_VIEW_ALL_PIC);
			i.setClass(getLister(), ImageGalleryActivity.class);
			

            // Counts the images before position to get the index into getAllPicsDir's array. For
            // files [a.png, b.gif, doc.pdf, c.jpg] and position 3, galleryPos is 2.
            int galleryPos = 0;
            for (int k = 0; k < position; k++) {
                if (FileOperator.isImageFile(files.get(k).getPath().replaceFirst("/+$", ""))) {
                    galleryPos++;
                }
            }
            Bundle bdl = new Bundle();
            bdl.putStringArray("com.nostra13.universalimageloader.IMAGES",getAllPicsDir());
            bdl.putInt("com.nostra13.universalimageloader.IMAGE_POSITION",galleryPos);
            i.putExtras(bdl);
			getLister().startActivity(i);
		}
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	/**
	 * An index past the end yields an empty string.
	 */
	@Override
	public String getPath(int pos) {
		return (files != null && pos < files.size()) ? files.get(pos).getPath() : "";
	}

	/**
	 * Returns null when pos is past the end or the entry has no path.
	 */
	public File getFile(int pos) throws FileNotFoundException {
		File file = null;
		if (files != null && pos < files.size()) {
			String path = files.get(pos).getPath();
			if (path != null) {
				file = new File(path);
			}
		}

		return file;
	}

	@Override
	public String getReadablePath() {
		return null;
	}

	/**
	 * Maps each selected position to its file; a position past the end adds null.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> dataIdSet = getMulResult();
		Set<Object> fileSet = new HashSet<Object>();
		for (Integer dataId : dataIdSet) {
			fileSet.add(getWritableLogicFile(dataId.intValue()));
		}
		return fileSet;
	}

	/**
	 * Returns the list's own FeLogicFile object at pos.
	 */
	@Override
	public Object getSinglePasteDataCopy(int pos) {
		return files.size() > 0 ? files.get(pos) : null;
	}

	/**
	 * A linear scan with exact path equality that returns the first match, or null.
	 */
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		for (FeLogicFile fe : files) {
			if (fe.getPath().equals(fullPath)) {
				return fe;
			}
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int pos) {
		return files.size() > 0 && files.size() > pos ? files.get(pos) : null;
	}

	/**
	 * Exposes the whole list as a pseudo-directory named "PICS".
	 */
	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return new FakeDirLogicFile(files, "PICS");
	}

	
	/**
	 * A plain cast; any other type throws ClassCastException.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object object) {
		return (FeLogicFile) object;
	}
}
