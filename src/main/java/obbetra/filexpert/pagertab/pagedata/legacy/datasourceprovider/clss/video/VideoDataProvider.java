/*
 * Lists the device's videos as one flat page with no real directory. gotoDir reuses the list in
 * the lister's shared myDocData slot 2 when that slot reports data available. Otherwise it queries
 * the MediaStore external video table, keeps rows whose DATA path resolves to an existing local
 * file, and stores the list back into slot 2 under this tab's id. The index-based accessors, click
 * handlers and pasteboard snapshots all read that one files list, so they expect gotoDir to have
 * filled it. onProviderExit swaps in an empty list and releases this tab's hold on slot 2.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.video;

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
import java.util.Iterator;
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

public class VideoDataProvider extends LegacyDataProviderBase implements
		PasteboardDataProvider, FeLogicFileDataProvider {

	/**
	 * Null until gotoDir runs. After that it holds either the list handed back by myDocData slot 2
	 * or a list built here.
	 */
	private List<FeLogicFile> files;
	private static final Uri URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Projection for the MediaStore query. Only DATA is read per row, to build each entry from its
	 * file path.
	 */
	private String[] columns = { MediaStore.Video.VideoColumns._ID,
			MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME, };

	public VideoDataProvider(LegacyPageData pageData, DataViewProvider vp) {
		super(pageData, (LegacyDataViewProviderBase) vp);
		// Installs the default search and toolbar clients once, right after the base class has
		// been set up.
		init();
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(this));
		setToolbarClient(new DefaultClassToolbarClient(this));
	}

	/**
	 * Returns the number of videos found, which is also stored in settings as the video count.
	 * Example: if slot 2 already holds 5 entries, no query runs and the method returns 5.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		if (getLister().myDocData != null
				&& getLister().myDocData
						.isDataAvailable(2)) {
			files = getLister().myDocData
					.getData(2);
			// A slot reported as available can still hand back null; start an empty list and
			// refill it from MediaStore.
			if (files == null) {
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		} else {
			if (getLister().myDocData == null) {
				// myDocData must exist before getDataFromDbThenAdd, which stores its result into
				// it.
				getLister().initMyDocData();
			}
			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		}

		if (files == null) {
			return -1;
		}

		FileExpertSettings mSetting = FileLister.getInstance().mSettings;
		mSetting.setVideoCount(files.size());
		return files.size();
	}

	/**
	 * Appends to files, so each caller sets files to a new empty list first. If external storage
	 * is not in the "mounted" state, nothing is queried, files stays empty and slot 2 is not
	 * updated.
	 */
	private void getDataFromDbThenAdd() {
		if (Environment.getExternalStorageState().equals("mounted")) {
			Cursor videoCursor = FeUtil.getManagedCursorUsingLoader(
					getLister(), URI, columns, null, null, null);
			// moveToFirst runs before the count check so that the do-while starts on the first
			// row; an empty cursor skips the loop entirely.
			videoCursor.moveToFirst();
			if (videoCursor.getCount() > 0) {
				do {
					FeLogicFile ffFeLogicFile = FeLogicFileFactory
							.getFeLogicFile(videoCursor.getString(videoCursor
									.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
					// A row is kept only when its path gives a logic file that is backed by
					// LocalFileDataProvider and exists on disk, so MediaStore rows for deleted
					// files are dropped.
					if (ffFeLogicFile != null
							&& ffFeLogicFile.getAttachedDataProvider() instanceof LocalFileDataProvider
							&& ffFeLogicFile.exists()) {
						files.add(ffFeLogicFile);
					}

				} while (videoCursor.moveToNext());
			}
			videoCursor.close();
			// Publishes the list into shared slot 2, tagged with this tab id; onProviderExit later
			// releases that tag through cleanRef.
			getLister().myDocData.setData(2,
					files, getTabId());
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts files in place; with no comparator the MediaStore row order stays.
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			Collections.sort(files, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return 14;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> videoNames = new ArrayList<String>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				videoNames.add(files.get(i).getName());
			}
			return videoNames;
		} else
			return videoNames;
	}

	@Override
	public String getName(int index) {
		// Returns an empty string when the list is empty; otherwise index must be within range.
		return files.size() > 0 ? files.get(index).getName() : "";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Type 0 entries get the class file menu and type 1 the local directory menu. Any other
		// type shows no menu, but the long click is still consumed.
		FeLogicFile file = getWritableLogicFile(position);
		if (file.getType() == 0) {
			new ClassLocalFileLongClickListener(mPageData, file)
					.showMenu(getLister());
		} else if (file.getType() == 1) {
			new LocalDirLongClickListener(mPageData, file)
					.showMenu(getLister());
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		FileOperator
				.perform_file_operation(getWritableLogicFile(position),
						getLister());
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		// Replaces the field rather than clearing the list, so the list object stored in slot 2 is
		// left as it was. cleanRef then drops this tab's reference to it.
		if (files != null) {
			files = new ArrayList<FeLogicFile>();
		}
		if (getLister().myDocData != null) {
			getLister().myDocData.cleanRef(2,
					getTabId());
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// Copies references into a new list, so callers can change it without touching files.
		// Before gotoDir has run, an empty list is returned.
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
		// Maps each selected position from getMulResult to its entry; positions that give the same
		// entry collapse in the HashSet.
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		for (Integer i : sets) {
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		// Returns the stored entry object itself; null only when the list is empty.
		return files.size() > 0 ? files.get(index) : null;
	}

	@Override
	public String getPath(int index) {
		// Empty string when files is null or index is past the end. The view provider also uses
		// this path as the thumbnail tag.
		return (files != null && index < files.size()) ? files.get(index).getPath() : "";
	}

	/**
	 * Builds a File from the entry's path for the size and date line. Returns null when the index
	 * is out of range or the path is null; existence is not checked here.
	 */
	public File getFile(int index) throws FileNotFoundException {
		File file = null;
		if (files != null && index < files.size()) {
			String videoPath = files.get(index).getPath();
			file = (videoPath != null) ? new File(videoPath) : null;
		}
		return file;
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
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		FeLogicFile fe = null;
		// Linear search on the exact path string; the first match wins, and null is returned when
		// none match.
		Iterator<FeLogicFile> iterator = files.iterator();
		while (iterator.hasNext()) {
			fe = iterator.next();
			if (fe.getPath().equals(path)) {
				return fe;
			}
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return files.size() > 0 ? files.get(index) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Expects an object from this provider's snapshots, which hold FeLogicFile entries; any
		// other type fails the cast.
		return (FeLogicFile) obj;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// getListingPath returns null, so the current list is wrapped in a pseudo directory
		// labelled VIDEO to stand for the page.
		return new FakeFeLogicFileDir(files, "VIDEO");
	}

}
