package obbetra.filexpert.helper;

import android.app.Activity;
import android.net.Uri;

import com.github.junrar.Archive;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;


/**
 * State the main screens share while a list is open: the folder a path dialog shows and the
 * password of the archive being browsed; and the browsing of zip, rar and 7z archives as
 * folders (a path such as /sdcard/a.zip/dir lists the entries under dir in a.zip).
 */
public class ActivityHelper {
	private static final String[] ARCHIVE_SUFFIXES = { ".zip", ".rar", ".7z" };
	private static String path = "";
	private static String password = "";
	private final Activity activity;

	public ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void setPath(String path) {
		ActivityHelper.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPassword(String password) {
		ActivityHelper.password = password;
	}

	/** A screen that opens with the shared state set to path (none for null). */
	public static void setup(Activity activity, String path) {
		ActivityHelper.path = path == null ? "" : path;
		password = "";
	}

	/** The main screen closed: the shared state goes. */
	public static void release(Activity activity) {
		path = "";
		password = "";
	}

	/** True for a URI or path in or of an archive. */
	public static boolean isArchive(String uriOrPath) {
		for (String suffix : ARCHIVE_SUFFIXES) {
			int index = uriOrPath.indexOf(suffix);
			while (index >= 0) {
				int after = index + suffix.length();
				if (after == uriOrPath.length() || uriOrPath.charAt(after) == '/') {
					return true;
				}
				index = uriOrPath.indexOf(suffix, index + 1);
			}
		}
		return false;
	}

	public static boolean isArchivePath(String uriOrPath) {
		return isArchive(uriOrPath);
	}

	/** True for an archive URI whose entries cannot be read here, so another app must open it. */
	public boolean needsExternalOpen(String uri) {
		return isArchive(uri)
				&& listArchiveEntries(FeContentProviderContractBase.buildLocalFilePath(Uri.parse(uri)), null).isEmpty();
	}

	/** {archive file, path inside it ("" at its root)} of a path in an archive. */
	static String[] splitArchivePath(String path) {
		int end = -1;
		for (String suffix : ARCHIVE_SUFFIXES) {
			int index = path.indexOf(suffix);
			while (index >= 0) {
				int after = index + suffix.length();
				if (after == path.length() || path.charAt(after) == '/') {
					if (end < 0 || after < end) {
						end = after;
					}
					break;
				}
				index = path.indexOf(suffix, index + 1);
			}
		}
		if (end < 0) {
			return new String[] { path, "" };
		}
		String inner = path.substring(end);
		while (inner.startsWith("/")) {
			inner = inner.substring(1);
		}
		while (inner.endsWith("/")) {
			inner = inner.substring(0, inner.length() - 1);
		}
		return new String[] { path.substring(0, end), inner };
	}

	/** Every entry of the archive that path lies in: zip4j, rar or 7z headers by its type. */
	public static List<Object> listArchiveEntries(String path, String archivePath) {
		List<Object> entries = new ArrayList<Object>();
		String archive = splitArchivePath(path)[0];
		try {
			if (archive.endsWith(".zip")) {
				ZipFile zip = new ZipFile(archive);
				if (zip.isEncrypted() && password != null && !password.isEmpty()) {
					zip.setPassword(password);
				}
				entries.addAll(zip.getFileHeaders());
			} else if (archive.endsWith(".rar")) {
				Archive rar = new Archive(new File(archive));
				try {
					entries.addAll(rar.getFileHeaders());
				} finally {
					rar.close();
				}
			} else if (archive.endsWith(".7z")) {
				SevenZFile sevenZ = new SevenZFile(new File(archive));
				try {
					for (SevenZArchiveEntry entry : sevenZ.getEntries()) {
						entries.add(entry);
					}
				} finally {
					sevenZ.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entries;
	}

	/** The entry of the archive that the path names, or null. */
	public static Object getArchiveEntry(String path) {
		String inner = splitArchivePath(path)[1];
		for (Object entry : listArchiveEntries(path, null)) {
			String name;
			if (entry instanceof net.lingala.zip4j.model.FileHeader) {
				name = ((net.lingala.zip4j.model.FileHeader) entry).getFileName();
			} else if (entry instanceof SevenZArchiveEntry) {
				name = ((SevenZArchiveEntry) entry).getName();
			} else {
				name = ((com.github.junrar.rarfile.FileHeader) entry).getFileNameString();
			}
			name = name.replace('\\', '/');
			while (name.endsWith("/")) {
				name = name.substring(0, name.length() - 1);
			}
			if (name.equals(inner)) {
				return entry;
			}
		}
		return null;
	}

	/** True when the entry name lies right under the folder of the archive that uri shows. */
	private static boolean isChild(Uri uri, String entryName) {
		String inner = splitArchivePath(FeContentProviderContractBase.buildLocalFilePath(uri))[1];
		String name = entryName.replace('\\', '/');
		while (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		int slash = name.lastIndexOf('/');
		String parent = slash < 0 ? "" : name.substring(0, slash);
		return !name.isEmpty() && parent.equals(inner);
	}

	public static boolean acceptZipEntry(Uri uri, String entryName, boolean isDirectory) {
		return isChild(uri, entryName);
	}

	public static boolean acceptSevenZipEntry(Uri uri, String entryName, boolean isDirectory) {
		return isChild(uri, entryName);
	}

	public static boolean acceptRarEntry(Uri uri, String entryName, boolean isDirectory) {
		return isChild(uri, entryName);
	}
}
