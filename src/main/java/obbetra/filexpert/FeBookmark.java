/*
 * Bookmark value holding a name and a path, plus static calls that forward to one shared
 * FeBookmarkMgr. initBookmark must run before the other static calls. Until then, getters return
 * null or 0 and the other calls do nothing.
 */
package obbetra.filexpert;

import android.content.Context;

import java.io.File;
import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;

public class FeBookmark {
	public String name = null;
	public String path = null;
	/**
	 * Shared by every static method and created only once, so a later initBookmark call with
	 * another Context keeps the first manager.
	 */
	private static FeBookmarkMgr mgr = null;

	public FeBookmark() {
		name = null;
		path = null;
	}

	public FeBookmark(String name, String path) {
		this.name = name;
		this.path = path;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		FeBookmark other = (FeBookmark) object;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;

		return true;
	}

	@Override
	public String toString() {
		// For example, path "/sdcard/a" and name "a" give "/sdcard/a:a" where the path separator
		// is ":".
		return path + File.pathSeparator + name;
	}

	public static void initBookmark(Context c) {
		if (null == mgr) {
			mgr = new FeBookmarkMgr(c);
		}
	}

	
	public static void commitData(){
		if (null != mgr) {
			mgr.commitBookmarks();
		}
	}
	
	public static String getName(int i) {
		String name = null;
		if (null != mgr) {
			name = mgr.getBookmark(i).name;
		}
		return name;
	}

	public static String getPath(int i) {
		String path = null;
		if (null != mgr) {
			path = mgr.getPath(i);
		}
		return path;
	}
	
	public static FeBookmark getBookmark(int i) {
		FeBookmark bookmark = null;
		if (null != mgr) {

			bookmark = mgr.getBookmark(i);
		}
		return bookmark;
	}
	
	public static void addToBookmark(FeLogicFile lf) {
		if (null != mgr) {
			// The file's own name becomes the bookmark name.
			mgr.add(lf.getName(), lf.getPath());
		}
	}

	public static void remove(List<FeBookmark> bookmarks) {
		if (null != mgr) {
			mgr.remove(bookmarks);
		}
	}
	
	public static void remove(FeBookmark bookmark) {
		if (null != mgr) {
			mgr.remove(bookmark);
		}
	}
	
	public static void removeBookmark(int pos) {
		if (null != mgr) {
			mgr.remove(pos);
		}
	}

	public static int getCount() {
		int size = 0;
		if (null != mgr) {

			size = mgr.getCount();
		}
		return size;
	}

	public static List<String> list() {
		// Stays null, not an empty list, when no manager exists.
		List<String> mlist = null;
		if (null != mgr) {
			mlist = mgr.list();
		}
		return mlist;
	}

}
