/*
 * Lists the albums, singers or genres of the device's music for one category, with track counts
 * and open statistics. gotoDir parses the category's string resource id, loads saved open counts
 * and times through the shared DaoMusicSortData, queries MediaStore and fills values with Classic
 * entries. getContentsNames then copies their names into names, which getName reads. A click
 * records the open, turns the display name back into the raw MediaStore value and opens the item
 * view with a path built from category and name.
 */
package obbetra.filexpert.dataprovider.clss.music;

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
import java.util.List;
import java.util.Map;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeUtil;

public class MusicClassicDataProvider extends LegacyDataProviderBase {

	/**
	 * Reset to the media table on each load; only the genre category swaps it for the genres
	 * table.
	 */
	public Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	// 表示 cursor要取出的列名
	private String[] columns = null;
	// 表示希望的cursor结果集的行，相当于SQL中的where语句
	private String selection = "";

	/**
	 * One row of the list: display name, track count, and the saved open count and time.
	 * albumPathl is set only for albums, and genre_id only for genres.
	 */
	public class Classic {
		public String name;
		public int counts;
		public String albumPathl;
		public long genre_id;
		public MusicSortDataBin dao;

		public Classic(String name, String albumPath, int count,
				MusicSortDataBin dao) {
			this.name = name;
			this.albumPathl = albumPath;
			this.counts = count;
			this.dao = dao;
		}

		public Classic(String name, int count, MusicSortDataBin dao) {
			this.name = name;
			this.counts = count;
			this.dao = dao;
		}

		public Classic(String name, int count, long id, MusicSortDataBin dao) {
			this.name = name;
			this.counts = count;
			this.genre_id = id;
			this.dao = dao;
		}
	}

	/**
	 * Rebuilt on each gotoDir; for albums and singers it can hold null entries where the group's
	 * count was zero.
	 */
	public List<Classic> values = null;
	/**
	 * Filled only by getContentsNames, so getName depends on that call coming first; its indices
	 * skip any null entries of values.
	 */
	private List<String> names = new ArrayList<String>();
	/**
	 * String resource id of the current category (album, singer or genre), set from the path in
	 * gotoDir; it is 0 until then.
	 */
	public int currentTypeId = 0;

	public MusicClassicDataProvider(LegacyPageData<?> pageData,
			DataViewProvider vp) {
		super(pageData, (LegacyDataViewProviderBase)vp);

		init();
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(getLister(), this));
		setToolbarClient(new FileOperateToolbarClient(this, false));
		dao = new DaoMusicSortData(mLister);

	}

	@Override
	public int getListMode() {
		return 2;
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// The path is the category's string resource id in decimal, as
		// MusicDataProvider.onItemClick passes it; a non-numeric path throws
		// NumberFormatException.
		currentTypeId = Integer.parseInt(path);
		values = new ArrayList<Classic>();
		getDataFromDbThenAdd(currentTypeId);
		return values.size();
	}
	/**
	 * Static: each init overwrites it, so all providers share the most recent instance.
	 */
	private static DaoMusicSortData dao;

	private void getDataFromDbThenAdd(int currentType) {
		// Saved open counts and times keyed by display name; this call closes the database again.
		Map<String,MusicSortDataBin> maps = dao.getAllVO();
		String state = Environment.getExternalStorageState();
		// Without mounted external storage nothing is queried, and values stays empty as gotoDir
		// left it.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			values = new ArrayList<Classic>();
			URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			switch (currentTypeId) {
			case R.string.album_music:
				columns = new String[] { "album", "_data",
						"COUNT(" + "album" + ") AS counts" };
				// Relies on the provider wrapping the selection in parentheses: the unbalanced
				// parentheses close that where clause and open a GROUP BY term, so each returned
				// row is one album with COUNT(album) as counts and one _data path from the group.
				selection = "is_music" + "==1" + ") GROUP BY (album";
				break;

			case R.string.singer_music:
				columns = new String[] { "artist",
						"COUNT(" + "artist" + ") AS counts" };
				selection = "is_music" + "==1"
						+ ") GROUP BY (artist";
				break;

			case R.string.genre_music:
				URI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

				columns = new String[] { "name", "_id" };
				// Genres are read unfiltered; their track counts come from a second query per
				// genre below.
				selection = null;
				break;
			}
			Cursor cursor = FeUtil.getManagedCursorUsingLoader(getLister(),  URI, columns, selection, null, null);
			Cursor tempcursor = null;
			try {
				if (currentType == R.string.genre_music) {
					if (cursor.moveToFirst()) {
						do {
							int cur_count = 0;
							String name = cursor.getString(cursor
									.getColumnIndexOrThrow("name"));

							long genId = Long
									.parseLong(cursor.getString(cursor
											.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)));
							// 通过Id得到cursor
							Uri uri = MediaStore.Audio.Genres.Members
									.getContentUri("external", genId);
							tempcursor=FeUtil.getManagedCursorUsingLoader(mLister,  uri, null, null, null, null);
							if (tempcursor != null) {
								// 以下是为了得到某一风格类型里面的歌曲数目
								cur_count = tempcursor.getCount();
								tempcursor.close();
							}
							int countNum = 0;
							Date datetime = new Date(-1);
							// Blank and <unknown> names are mapped to localized labels before the
							// map lookup, so statistics are stored and found under the displayed
							// name.
							if (name.equals(""))
								name = mLister
										.getString(R.string.other_music);
							if (name.equals("<unknown>"))
								name = mLister
										.getString(R.string.unknown_genere);
							if (maps.containsKey(name)) {
								countNum = maps.get(name).counts;
								datetime = maps.get(name).lastTime;
							}
							// Genres with no members are left out. For example, a genre with 5
							// member rows and a saved count of 3 becomes Classic(name, 5, genId,
							// bin with count 3 and type 3).
							if (cur_count > 0) {
								Classic cl = new Classic(name, cur_count,
										genId, new MusicSortDataBin(countNum,
												datetime, 3));
								values.add(cl);
							}
						} while (cursor.moveToNext());
						tempcursor.close();
					}
					// Returns before the album and singer loop; the finally block still closes the
					// cursors.
					return;
				}

				cursor.moveToFirst();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {

					int countNum = 0;
					// Date(-1) marks a group never opened, so it sorts before any real time under
					// the last-time order.
					Date datetime = new Date(-1);
					Classic cl = null;
					String name;
					int cur_count;
					switch (currentTypeId) {

					case R.string.album_music:

						name = cursor
								.getString(cursor.getColumnIndex("album"));
						String path = cursor.getString(cursor
								.getColumnIndex("_data"));
						cur_count = cursor.getInt(cursor
								.getColumnIndex("counts"));
						if (name.equals("")) {
							name = mLister.getString(R.string.other_music);
						}

						if (name.equals("<unknown>")) {
							name = mLister.getString(R.string.unknown_album);
						}
						if (maps.containsKey(name)) {
							countNum = maps.get(name).counts;
							datetime = maps.get(name).lastTime;
						}
						// A zero count leaves cl null, and that null is still added below; type 1
						// marks albums.
						if (cur_count > 0)
							cl = new Classic(name, path, cur_count,
									new MusicSortDataBin(countNum, datetime, 1));
						break;
					case R.string.singer_music:
						name = cursor.getString(cursor
								.getColumnIndex("artist"));

						cur_count = cursor.getInt(cursor
								.getColumnIndex("counts"));
						if (name.equals("")) {
							name = mLister.getString(R.string.other_music);
						}
						if (name.equals("<unknown>")) {
							name = mLister.getString(R.string.unknown_singer);
						}
						if (maps.containsKey(name)) {
							countNum = maps.get(name).counts;
							datetime = maps.get(name).lastTime;
						}
						// Type 2 marks singers; the name mapping and lookup follow the album case.
						if (cur_count > 0)
							cl = new Classic(name, cur_count,
									new MusicSortDataBin(countNum, datetime, 2));
						break;
					}
					values.add(cl);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				// Any failure ends the load, keeping whatever entries were added so far.
				e.printStackTrace();
				return;
			} finally {
				// Closes whichever cursors are still open on every exit path, including the early
				// genre return.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (tempcursor != null && !tempcursor.isClosed()) {
					tempcursor.close();
				}
			}
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_MUSIC_CLASSIC_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		// names is reused, so a caller holding the returned list sees it change on the next call.
		if (names != null) {
			names.clear();
		}
		for (Classic cla : values) {
			if (cla != null) {
				names.add(cla.name);
			}
		}
		return names;
	}

	@Override
	public String getName(int index) {
		return names.get(index);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		String name = values.get(position).name;
		int type = -1;
		// The type codes 1, 2 and 3 match those stored in the loaded MusicSortDataBin entries.
		switch (currentTypeId) {

		case R.string.album_music:
			type = 1;

			break;
		case R.string.singer_music:
			type = 2;

			break;
		case R.string.genre_music:
			type = 3;
			break;
		}
		// Records the open before navigating; the count argument of 1 matters only when a new row
		// is inserted.
		dao.updateOrAddCount(name, new Date(System.currentTimeMillis()), 1,
				type);
		// Undoes the label mapping of the load: the other_music label goes back to the empty
		// string and the category's unknown label back to <unknown>, so the item view receives raw
		// MediaStore values.
		if (name.equals(mLister.getString(R.string.other_music)))
			name = "";
		String positionParh;
		if (currentTypeId == R.string.genre_music) {
			if (name.equals(mLister.getString(R.string.unknown_genere)))
				name = "<unknown>";
			// Genre paths also carry the genre id after &, e.g. "fe:audio/" + category id +
			// "_Rock&12" for a genre Rock with id 12.
			positionParh = MusicDataProvider.fe_music_head + currentTypeId
					+ "_" + name + "&"
					+ values.get(position).genre_id;
		} else {
			if (currentTypeId == R.string.album_music) {
				if (name.equals(mLister.getString(R.string.unknown_album)))
					name = "<unknown>";
			} else if (currentTypeId == R.string.singer_music) {
				if (name.equals(mLister.getString(R.string.unknown_singer)))
					name = "<unknown>";
			}
			// Album and singer paths end with the raw name only.
			positionParh = MusicDataProvider.fe_music_head + currentTypeId
					+ "_" + name;
		}
		mPageData.gotoDirGeneric(positionParh, Mode.CLASS_MUSIC_CLASSIC_ITEM_MODE);
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<Classic> com = getComparator();
		if (com != null) {
			// Order mode 1 reverses whichever comparator was chosen.
			if (getOrderMode()==1) {
				Collections.sort(values, new ReverseComparatorStrng(com));
			} else {
				Collections.sort(values, com);
			}
		}
	}

	/**
	 * 根据当前的排序模式，得到对应的{@link Comparator}
	 */
	public Comparator<Classic> getComparator() {
		// Name-like sort modes and any unknown mode fall back to a case-insensitive name
		// comparison, so a comparator is always returned.
		int mode = getSortMode();
		Comparator com;

		switch (mode) {
		case R.string.sort_by_name:
			com = new StringComparator();
			break;
		case R.string.sort_by_songer:
			com = new StringComparator();
			break;
		case R.string.sort_by_album:
			com = new StringComparator();
			break;
		case R.string.goto_count:
			com = new ReadCountComparator();
			break;
		case R.string.last_time:
			com = new ReadTimeComparator();
			break;
		case R.string.sort_by_song_num:
			com = new CountComparator();
			break;
		case R.string.sort_by_genre_name:
			com = new StringComparator();
			break;

		default:
			com = new StringComparator();
			break;
		}

		return com;
	}

	public class StringComparator implements Comparator<Classic> {
		@Override
		public int compare(Classic lhs, Classic rhs) {
			String name1 = lhs.name;
			String name2 = rhs.name;
			// Case-insensitive: Abba and abba compare equal.
			return name1.toLowerCase().compareTo(name2.toLowerCase());
		}

	}

	protected class CountComparator implements Comparator<Classic> {
		@Override
		public int compare(Classic f1, final Classic f2) {
			int size1 = f1.counts;
			int size2 = f2.counts;
			// Ascending by track count.
			return size1 == size2 ? 0 : (size1 > size2 ? 1 : -1);
		}
	}

	protected class ReadCountComparator implements Comparator<Classic> {
		@Override
		public int compare(Classic f1, Classic f2) {
			int f1value = f1.dao.counts;
			int f2value = f2.dao.counts;
			// Ascending by saved open count; equal counts fall back to a case-sensitive name
			// comparison.
			return f1value > f2value ? 1 : f1value < f2value ? -1 : f1.name
					.compareTo(f2.name);

		}
	}

	protected class ReadTimeComparator implements Comparator<Classic> {
		@Override
		public int compare(Classic f1, Classic f2) {
			Date f1value = f1.dao.lastTime;
			Date f2value = f2.dao.lastTime;
			// Ascending by last open time, so never-opened groups (time -1) come first; ties fall
			// back to the name.
			return f1value.getTime() > f2value.getTime() ? 1 : f1value
					.getTime() < f2value.getTime() ? -1 : f1.name
					.compareTo(f2.name);

		}
	}

	/**
	 * Wraps a comparator and flips the sign of every result it gives.
	 */
	public class ReverseComparatorStrng implements Comparator<Classic>,
			Serializable {

		private static final long serialVersionUID = 1L;
		private Comparator<Classic> com;

		public ReverseComparatorStrng(Comparator<Classic> com) {
			this.com = com;
		}

		@Override
		public int compare(Classic o1, Classic o2) {
			// Example: for cmp = Integer.MIN_VALUE, cmp >>> 1 is 0x40000000, the OR is 0xC0000000
			// and negating gives a positive value; for cmp = 3 the OR is 3 and the result is -3;
			// zero stays zero.
			int cmp = com.compare(o1, o2);
			// 这里不能简单的取负数，是因为如果入参有一个是Integer.MIN_VALUE的话返回结果仍然是负数。
			return -(cmp >>> 1 | cmp);
		}
	}

}
