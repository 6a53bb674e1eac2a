package obbetra.filexpert.Bookmark;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.dataprovider.FeLogicFile;

/**
 * The bookmarks (favourites) of the lister: kept in the database by BookmarkDatabaseHelper and
 * held in memory, in the database's order, after readDataFromDatabase (SplashLoader reads them at
 * start), so that lists can mark bookmarked files without a query per row.
 */
public class FeBookmarkMgr {
	/** The tag that bookmarks made in the lister carry. */
	public static final String TAG = "fav";

	private static final List<Bookmark> sBookmarks = new ArrayList<Bookmark>();

	private static BookmarkDatabaseHelper db() {
		return new BookmarkDatabaseHelper(FeApp.getInstance());
	}

	public static synchronized void readDataFromDatabase() {
		List<Bookmark> all = db().getAllBookmarks();
		sBookmarks.clear();
		sBookmarks.addAll(all);
	}

	public static synchronized int getCount() {
		return sBookmarks.size();
	}

	/** The names, by index. */
	public static synchronized List<String> list() {
		List<String> names = new ArrayList<String>(sBookmarks.size());
		for (Bookmark b : sBookmarks) {
			names.add(b.getName());
		}
		return names;
	}

	/** Null for an index out of range. */
	public static synchronized Bookmark getBookmark(int index) {
		return index >= 0 && index < sBookmarks.size() ? sBookmarks.get(index) : null;
	}

	public static synchronized String getPath(int index) {
		Bookmark b = getBookmark(index);
		return b == null ? null : b.getPath();
	}

	public static synchronized boolean isFileFav(String path) {
		for (Bookmark b : sBookmarks) {
			if (b.getPath().equals(path)) {
				return true;
			}
		}
		return false;
	}

	/** False when the file is bookmarked already. */
	public static synchronized boolean addFeLogicFile(FeLogicFile file) {
		int type = file.getPath().startsWith("/") ? BookmarkType.INTERNAL_FILE : BookmarkType.VFS_FILE;
		boolean added = db().insertBookmark(TAG, type, file.getName(), file.getPath());
		if (added) {
			readDataFromDatabase();
		}
		return added;
	}

	/** False when no bookmark has this path. */
	public static synchronized boolean remove(String path) {
		boolean removed = false;
		for (Bookmark b : new ArrayList<Bookmark>(sBookmarks)) {
			if (b.getPath().equals(path)) {
				db().removeBookmark(b);
				removed = true;
			}
		}
		if (removed) {
			readDataFromDatabase();
		}
		return removed;
	}

	public static synchronized void remove(List<Bookmark> bookmarks) {
		BookmarkDatabaseHelper db = db();
		for (Bookmark b : bookmarks) {
			db.removeBookmark(b);
		}
		readDataFromDatabase();
	}
}
