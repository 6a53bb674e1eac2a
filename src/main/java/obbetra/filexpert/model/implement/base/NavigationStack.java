/*
 * Browsing history as a stack of path and scroll-position pairs, with the current directory on
 * top. Entries are pushed when descending and popped when going back. The whole stack round-trips
 * through comma-separated path:position text: toString writes it, restoreFromString reads it, and
 * toStackSpec builds one for a chain of directories.
 */
package obbetra.filexpert.model.implement.base;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Stack;

import obbetra.filexpert.util2.FileUtils;

public class NavigationStack {
	private Stack entries;

	public NavigationStack() {
		this.entries = new Stack();
	}

	/*
	 * Builds a "path:position,path:position,..." spec for every directory from
	 * basePath down to targetPath.
	 */
	public static String toStackSpec(String basePath, String targetPath) {

		// An empty or null path on either side gives null. Equal paths give just basePath:0;
		// otherwise each level below basePath is appended at position 0, so base /sdcard and
		// target /sdcard/a/b add two entries after /sdcard:0.
		String stackSpec = null;
		if (!TextUtils.isEmpty(basePath)
				&& !TextUtils.isEmpty(targetPath)) {
			stackSpec = basePath.concat(":0");
		} else {
			return null;
		}

		if (basePath.equals(targetPath))
			return stackSpec;

		String paths = null;
		if (basePath.equals("/")) {
			paths = targetPath.substring(1, targetPath.length());
		} else {
			paths = targetPath.startsWith(basePath.concat("/")) ? targetPath
					.substring(basePath.length() + 1) : targetPath;
		}

		String[] items = paths.split("/");

		String path = basePath;
		for (String item : items) {
			path = FileUtils.ensureTrailingSlash(path).concat(item);
			stackSpec += ("," + path + ":0");
		}

		return stackSpec;
	}

	/**
	 * Drops the top entry and returns the path now on top; null when the stack was empty or
	 * becomes empty.
	 */
	public String popPath() {
		String path = null;
		if (!this.entries.isEmpty()) {
			this.entries.pop();
			if (!this.entries.isEmpty()) {
				path = ((Entry) this.entries.peek()).getPath();
			}
		}
		return path;
	}

	/**
	 * Updates the top entry's saved position; does nothing on an empty stack.
	 */
	public void setTopPosition(int position) {
		if (!this.entries.isEmpty()) {
			((Entry) this.entries.peek()).setPosition(position);
		}
	}

	/**
	 * An empty spec leaves the stack unchanged, and so does a spec of only commas, which splits to
	 * an empty array. Otherwise the stack is cleared and entries are pushed in order, so the last
	 * becomes current. Parts with fewer than two colon-separated fields are skipped, and a
	 * non-numeric position throws NumberFormatException partway through.
	 */
	public void restoreFromString(String stackSpec) {
		String[] entrySpec = null;
		if (!TextUtils.isEmpty(stackSpec)) {
			entrySpec = stackSpec.split(",");
			if (entrySpec.length < 1) {
				return;
			}
			if (this.entries == null) {
				this.entries = new Stack();
			} else {
				this.entries.clear();
			}
			for (String entry : entrySpec) {
				String[] entryItem = entry.split(":");
				if (entryItem.length >= 2) {
					entries.push(new Entry(entryItem[0], Integer
							.parseInt(entryItem[1])));
				}
			}

		}

	}

	public void push(String pPath, int position) {

		this.entries.push(new Entry(pPath, position));

	}

	/**
	 * Returns an empty string, not null, when the stack is empty.
	 */
	public String getCurrentPath() {
		String currentPath = "";
		if (!this.entries.isEmpty()) {
			currentPath = ((Entry) this.entries.peek()).getPath();
		}
		return currentPath;
	}

	/**
	 * Pops entries until targetPath is on top and returns it, leaving it in place; if no entry
	 * matches, the stack ends up empty and null is returned. An empty stack or empty target
	 * returns null with no change.
	 */
	public String popUntil(String targetPath) {
		String p = null;
		if (!this.entries.isEmpty()) {
			if (!TextUtils.isEmpty(targetPath)) {

				while (!this.entries.isEmpty()) {
					p = ((Entry) this.entries.peek()).getPath();
					if (p.equals(targetPath))
						return p;
					this.entries.pop();

				}
				return null;

			}

		}

		return null;
	}

	public int getCurrentPosition() {
		int p = 0;
		if (!this.entries.isEmpty()) {
			p = ((Entry) this.entries.peek()).getPosition();
		}
		return p;
	}

	/**
	 * Copies the paths from bottom to top, since the Stack iterator walks in push order.
	 */
	public Stack getPathList() {
		Stack pathList = new Stack();
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext()) {
			pathList.push(((Entry) iterator.next()).getPath());
		}

		return pathList;

	}

	public void clear() {
		if (this.entries != null && !this.entries.isEmpty())
			this.entries.clear();
	}

	/**
	 * Every entry is followed by a comma, including the last; restoreFromString still accepts this
	 * because String.split drops trailing empty parts.
	 */
	public String toString() {
		String str = "";

		Iterator it = this.entries.iterator();
		while (it.hasNext()) {
			str = str.concat(((Entry) it.next()).toString()).concat(",");

		}

		return str;

	}

	private class Entry {
		private String path;
		private int position;

		Entry(String path, int position) {

			this.path = path;
			this.position = position;

		}

		public String getPath() {
			return this.path;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getPosition() {

			return this.position;
		}

		public String toString() {
			return path + ":" + position;
		}
	}
}
