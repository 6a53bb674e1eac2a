package obbetra.filexpert.util;

/**
 * Path steps of the lister's directory tree; paths use '/' and a folder has no trailing '/'.
 */
public class DirTreeHelper {

	/** parent + "/" + name, with exactly one '/' between. */
	public static String appendPath(String parent, String name) {
		if (parent == null || parent.length() == 0) return name;
		if (name == null || name.length() == 0) return parent;
		boolean a = parent.endsWith("/"), b = name.startsWith("/");
		if (a && b) return parent + name.substring(1);
		return a || b ? parent + name : parent + "/" + name;
	}

	/** The folder above path: "/a/b" gives "/a", "/a" gives "/", "/" gives "/". */
	public static String getPreviousDir(String path) {
		if (path == null) return null;
		String p = path;
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		int i = p.lastIndexOf('/');
		if (i < 0) return p;
		return i == 0 ? "/" : p.substring(0, i);
	}

	/** The last part of path. */
	public static String getNameFromPath(String path) {
		if (path == null) return null;
		String p = path;
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.substring(p.lastIndexOf('/') + 1);
	}
}
