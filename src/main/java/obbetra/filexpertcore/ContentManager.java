package obbetra.filexpertcore;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Where a list stands: the URIs opened from its tab's root down to the folder shown, each with
 * its name and the scroll position to return to.
 */
public class ContentManager {

	private static class Entry {
		final Uri uri;
		final String name;
		int position;

		Entry(Uri uri, String name, int position) {
			this.uri = uri;
			this.name = name;
			this.position = position;
		}
	}

	private final ArrayList<Entry> entries = new ArrayList<Entry>();

	/** Starts over at the root uri. */
	public void load(Uri uri, String name, int position) {
		entries.clear();
		push(uri, name, position);
	}

	/** Opens uri below the folder shown. */
	public void push(Uri uri, String name, int position) {
		entries.add(new Entry(uri, name, position));
	}

	/** Leaves the folder shown; the root stays. Returns the uri left, or null at the root. */
	public Uri pop() {
		if (entries.size() <= 1) {
			return null;
		}
		return entries.remove(entries.size() - 1).uri;
	}

	private Entry top() {
		return entries.isEmpty() ? null : entries.get(entries.size() - 1);
	}

	public Uri getCurrentUri() {
		Entry top = top();
		return top == null ? null : top.uri;
	}

	public Uri getUri() {
		return getCurrentUri();
	}

	public String getCurrentPath() {
		Entry top = top();
		return top == null ? null : top.name;
	}

	/** The name of the folder above the one shown, or null at the root. */
	public String getParentPath() {
		return entries.size() < 2 ? null : entries.get(entries.size() - 2).name;
	}

	public String getRootPath() {
		return entries.isEmpty() ? null : entries.get(0).name;
	}

	/**
	 * Goes up one folder for the back key: returns the uri now shown, or null when the root is
	 * shown already.
	 */
	public Uri getPendingUri() {
		return pop() == null ? null : getCurrentUri();
	}

	/** The uri shown below the root's, as a path ("/3" under ".../album" for ".../album/3"). */
	public String getSubPath() {
		if (entries.size() < 2) {
			return "";
		}
		String root = entries.get(0).uri.toString();
		String current = getCurrentUri().toString();
		return current.startsWith(root) ? current.substring(root.length()) : "";
	}

	/** Goes back to the entry at index (0 the root) and returns its uri. */
	public Uri getUriAt(int index) {
		while (entries.size() > index + 1) {
			entries.remove(entries.size() - 1);
		}
		return getCurrentUri();
	}

	public int getPosition() {
		Entry top = top();
		return top == null ? 0 : top.position;
	}

	public void setPosition(int position) {
		Entry top = top();
		if (top != null) {
			top.position = position;
		}
	}

	public int size() {
		return entries.size();
	}
}
