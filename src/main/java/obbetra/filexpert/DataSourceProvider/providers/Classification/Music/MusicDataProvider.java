/*
 * Supplies the music classification tab with audio files found through MediaStore's external audio
 * table, keeping only entries that resolve to existing local files. gotoDir fills the files list,
 * reusing slot 0 of the lister's shared myDocData cache when it holds data, and otherwise querying
 * MediaStore and storing the result there under this tab. The name, path, selection and paste
 * accessors then read that list by index, so gotoDir must run first.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Music;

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
import obbetra.filexpert.musicPlayer.MediaFile;
import obbetra.filexpert.musicPlayer.MusicPlayer;
import obbetra.filexpert.statistics.StatisticsHelper;

public class MusicDataProvider extends FeDataProviderBase implements
		PasteboardDataProvider, FeLogicFileDataProvider,
		SearchResultDataSource {
	public static final String ACTION_VIEW_ALL_MUSiC = "obbetra.filexpert.action.view_all_musics";
	private static final Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Columns requested from MediaStore; only DATA, the file path, is read when building the list.
	 */
	private String[] columns = { MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.MIME_TYPE, };

	private List<FeLogicFile> files;

	StatisticsHelper sh;

	public MusicDataProvider(FileLister fileLister,
			DataViewProvider musicDataViewProvider, int tab) {
		super(fileLister, musicDataViewProvider, tab);
		sh = StatisticsHelper.getInstance(fileLister);
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// There are three cases: no cache yet (create it, then query), a cache whose slot 0 is
		// empty (query), or a ready slot 0 (reuse its list, querying only if that list is null).
		// The query path starts from a fresh empty list because getDataFromDbThenAdd appends to
		// files.
		if (getLister().myDocData == null
				|| !getLister().myDocData.isDataAvailable(0)) {
			if (getLister().myDocData == null) {
				getLister().initMyDocData();
			}
			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		} else {
			files = getLister().myDocData.getData(0);
			if (files == null) {
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		}
		return files == null ? -1 : files.size();
	}

	private void getDataFromDbThenAdd() {
		// Without mounted external storage nothing is queried or cached, so files stays the empty
		// list and gotoDir returns 0.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Cursor musicCursor = FeUtil.getManagedCursorUsingLoader(
					getLister(), URI, columns, null, null, null);

			musicCursor.moveToFirst();

			// Each row's DATA path goes through FeLogicFileFactory, and a row is kept only if it
			// yields a file backed by LocalFileDataProvider that still exists, so MediaStore
			// entries for deleted files are dropped.
			for (int i = 0, count = musicCursor.getCount(); i < count; i++) {
				FeLogicFile ffFeLogicFile = FeLogicFileFactory
						.getFeLogicFile(musicCursor.getString(musicCursor
								.getColumnIndex(MediaStore.Audio.Media.DATA)));
				if (ffFeLogicFile != null
						&& ffFeLogicFile.getAttachedDataProvider() instanceof LocalFileDataProvider
						&& ffFeLogicFile.exists()) {
					files.add(ffFeLogicFile);
				}
				musicCursor.moveToNext();
			}
			musicCursor.close();
			// The filled list is published to slot 0 with this tab's id, which onProviderExit
			// later releases via cleanRef.
			getLister().myDocData.setData(0, files, getTab());
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorting happens in place on files, so the order seen by getName and getPath follows the
		// comparator; with no comparator the MediaStore order stays.
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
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
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				musicNames.add(files.get(i).getName());
			}
		}
		return musicNames;
	}

	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getName(int index) {
		return files.size() > 0 ? files.get(index).getName() : "";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FeLogicFile file = getWritableLogicFile(position);
		// Type 0 opens the classification file menu and type 1 the local directory menu; any other
		// type shows nothing, yet true is still returned so the long click counts as handled.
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
		String path = getPath(position);
		// Audio paths, as judged by MediaFile, are logged under statistic id 35 and passed to the
		// MusicPlayer activity in the "filename" extra; anything else goes through the generic
		// file operation.
		if (MediaFile.isAudioFileType(path)) {
			sh.recordMenuClick(35);
			Intent intent = new Intent();
			intent.setClass(getLister(), MusicPlayer.class);
			Bundle bdl = new Bundle();
			bdl.putString("filename", getPath(position));
			intent.putExtras(bdl);
			getLister().startActivity(intent);
		} else {
			FileOperator
					.perform_file_operation(
							FeLogicFileFactory.getFeLogicFile(path),
							getLister());
		}
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		if (files != null) {
			// This lets go of the held list, then drops this tab's hold on slot 0 of the shared cache.
			files = new ArrayList<FeLogicFile>();
		}
		// myDocData exists only once gotoDir has created it, hence the null check.
		if (getLister().myDocData != null) {
			getLister().myDocData.cleanRef(0, getTab());
		}
	}

	@Override
	public String getPath(int index) {
		// Out-of-range or not-yet-loaded positions give an empty path; for example, index 5 in a
		// 5-entry list returns "".
		return (files != null && index < files.size()) ? files.get(index)
				.getPath() : "";
	}

	/**
	 * 多任务栏唯一
	 */
	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> r = new ArrayList<Object>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				r.add(files.get(i));
			}
		}
		return r;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Selected indices from getMulResult map to their FeLogicFile objects, and the HashSet
		// collapses entries that compare equal.
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		for (Integer i : sets) {
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return files.size() > 0 ? files.get(index) : null;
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
		// Linear scan by exact path string; the first match wins, and null means the path is not
		// in this listing.
		for (FeLogicFile file : files) {
			if (file.getPath().equals(path)) {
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
	public FeLogicFile getWritableLogicFile(Object obj) {
		return (FeLogicFile) obj;

	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return new FeDataProviderBase.FakeFeLogicFileDir(files, "MUSIC");
	}

}
