/*
 * Lists every video that the Android media store reports on external storage as a flat, sortable
 * set of local files for one tab. gotoDir fills the files list in one of two ways: it reuses the
 * slot-2 cache held in the lister's myDocData, or it queries MediaStore.Video through
 * getDataFromDbThenAdd, which then writes the list back into that slot under this tab. The
 * position-based accessors, click handlers and paste or selection snapshots all read that same
 * list, so they expect gotoDir to have run first. onProviderExit swaps in an empty list and drops
 * this tab's reference to the cached slot.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Video;

import android.database.Cursor;
import android.net.Uri;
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
import obbetra.filexpert.util.FileOperator;

public class VideoDataProvider extends FeDataProviderBase implements
		PasteboardDataProvider, FeLogicFileDataProvider, SearchResultDataSource {

	/**
	 * Projection for the media query; of these columns, only DATA is read back, to build each
	 * file.
	 */
	private String[] columns = { MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };

	private static final Uri URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Current listing, null until gotoDir runs; every accessor below reads it, and it is handed to
	 * myDocData as the slot-2 data.
	 */
	private List<FeLogicFile> files;

	public VideoDataProvider(FileLister lister, DataViewProvider vp, int tab) {
		super(lister, vp, tab);
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE dem) {

		// Reuse the cached slot-2 list when myDocData reports it available; a null list there is
		// treated as a cache miss and rebuilt from the media store.
		if (getLister().myDocData != null
				&& getLister().myDocData.isDataAvailable(2)) {
			files = getLister().myDocData.getData(2);
			if (null == files) {
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		} else {
			if (getLister().myDocData == null)
				getLister().initMyDocData();

			files = new ArrayList<FeLogicFile>();
			// Try to get real data from db
			getDataFromDbThenAdd();
		}

		// Reports the item count, so 12 surviving videos give 12; an unmounted card leaves an
		// empty list and gives 0.
		return files == null ? -1 : files.size();
	}

	private void getDataFromDbThenAdd() {

		// Without mounted external storage nothing is queried and the cache slot is not set, so
		// files stays empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Cursor cursor = FeUtil.getManagedCursorUsingLoader(getLister(),
					URI, columns, null, null, null);
			// moveToFirst before the count check lets the do-while read the first row; with zero
			// rows the loop is skipped.
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				do {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));

					FeLogicFile lfile = FeLogicFileFactory.getFeLogicFile(path);
					// A row is dropped when its path yields no logic file, when the file belongs
					// to a non-local provider, or when it no longer exists on disk, so stale
					// media-store entries stay out of the list.
					if (lfile != null
							&& lfile.getAttachedDataProvider() instanceof LocalFileDataProvider
							&& lfile.exists()) {
						files.add(lfile);
					}
				} while (cursor.moveToNext());
			}

			cursor.close();

			// Publishes the list so that a later gotoDir on this slot can reuse it instead of
			// querying again.
			getLister().myDocData.setData(2, files, getTab());
		}

	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts in place with the comparator from getFeLogicFileComparator; a null comparator
		// keeps media-store order.
		Comparator<FeLogicFile> comp = getFeLogicFileComparator();
		if (comp != null)
			Collections.sort(files, comp);
	}

	@Override
	public int getHandleMode() {
		return 14;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> fnames = new ArrayList<String>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				fnames.add(files.get(i).getName());
			}
		}
		return fnames;
	}

	@Override
	public String getName(int position) {
		// Returns an empty name for an empty list; otherwise the position has to be in range.
		return files.size() > 0 ? files.get(position).getName() : "";
	}

	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getPath(int position) {
		// Unlike getName, this also tolerates a null list and positions past the end, returning an
		// empty path.
		return files != null && position < files.size() ? files.get(position)
				.getPath() : "";
	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Type 0 opens the classification file menu and type 1 the local directory menu; any other
		// type shows nothing, but the event is still consumed.
		FeLogicFile file = getWritableLogicFile(position);
		if (file.getType() == 0) {
			new ClassLocalFileLongClickListener(file).showMenu(getLister());
		} else if (file.getType() == 1) {
			new LocalDirLongClickListener(file).showMenu(getLister());
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		FileOperator.perform_file_operation(getWritableLogicFile(position),
				getLister());
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		// The list is let go before myDocData's reference for slot 2 and this tab is
		// released.
		if (files != null) {
			files = new ArrayList<FeLogicFile>();
		}

		if (getLister().myDocData != null)
			getLister().myDocData.cleanRef(2, getTab());
	}

	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> ret = new ArrayList<Object>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				ret.add(files.get(i));
			}
		}
		return ret;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Maps each selected position to its file; the HashSet collapses entries that compare
		// equal.
		Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer integer : sets) {
			result.add(getWritableLogicFile(integer.intValue()));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return files.size() > 0 ? files.get(index) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullpath) {
		// Linear search by exact path-string match; returns null when no listed file matches.
		for (FeLogicFile file : files) {
			if (file.getPath().equals(fullpath)) {
				return file;
			}
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return files.size() > 0 ? files.get(position) : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Wraps the whole current list as a pseudo directory labelled VIDEO.
		return new FakeFeLogicFileDir(files, "VIDEO");
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Paste objects from this provider are FeLogicFile instances; any other type fails the
		// cast.
		return (FeLogicFile) obj;
	}

}
