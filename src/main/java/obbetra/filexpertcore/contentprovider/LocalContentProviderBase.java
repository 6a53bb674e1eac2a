package obbetra.filexpertcore.contentprovider;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the providers over files: the subclass lists and reads its files (getFiles, getFile,
 * getFileName, ...), and this class turns each file into a row of the file table.
 */
public abstract class LocalContentProviderBase extends FeV7ContentProvider {

	/** Subclasses make their table here; the base needs nothing made. */
	@Override
	public boolean onCreate() {
		return true;
	}

	public abstract int renameTo(String name, Uri uri);

	public abstract int renameTo(Uri oldUri, Uri newUri);

	public abstract int createNewFile(Uri uri, String name);

	public abstract boolean deleteFile(String path);

	public abstract int deleteFiles(String path);

	public abstract int getChildrenCount(Object file);

	public abstract Object getFile(Uri uri);

	public abstract List<Object> getFiles(Uri uri);

	public abstract long getFileLength(Object file);

	public abstract String getFileName(Object file);

	public abstract String getFileOwner(Object file);

	public abstract long getLastModifiedDate(Object file);

	public abstract String getMimeType(Object file);

	public abstract String hasPermission(Object file);

	public abstract boolean isExist(Uri uri);

	public abstract boolean isFile(Object file);

	public abstract int makeDir(Uri uri, String name);

	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, ContentValues contentValues, FeContentProviderContractBase.ActionType actionType) {
		return new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, contentValues, actionType);
	}

	@Override
	public int getId(Uri uri) {
		return buildPath(uri).hashCode();
	}

	/** The row of one file listed under the folder uri, whose id is parent. */
	@Override
	public ContentValues getFileValues(Uri uri, Object file, int parent, boolean isDir) {
		ContentValues cv = new ContentValues();
		String name = getFileName(file);
		boolean isFile = isFile(file);
		String path = buildPath(uri);
		if (isDir) {
			path = (path.endsWith("/") ? path : path + "/") + name;
		}
		cv.put("_data", path);
		cv.put("uri", buildUri(path));
		cv.put("title", name);
		cv.put("_size", getFileLength(file));
		cv.put("date_modified", getLastModifiedDate(file));
		cv.put("mime_type", isFile ? getMimeType(file) : "vnd.android.document/directory");
		cv.put("is_file", isFile);
		cv.put("parent", parent);
		cv.put("suffix", getFileSuffix(name, isFile));
		cv.put("_count", isFile ? -1 : getChildrenCount(file));
		return cv;
	}

	/** The rows of the files listed under the folder uri. */
	public List<ContentValues> getFileValuesList(List<Object> files, Uri uri) {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		if (files != null) {
			int parent = getId(uri);
			for (Object file : files) {
				ContentValues cv = getFileValues(uri, file, parent, true);
				if (cv != null) {
					valuesList.add(cv);
				}
			}
		}
		return valuesList;
	}

	/** The lower-case extension of a file's name, "" for a folder or a name without one. */
	public String getFileSuffix(String name, boolean isFile) {
		if (!isFile || name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	@Override
	public String[] getAllProjection(Uri uri) {
		return new String[] { "_id", "_data", "_size", "date_modified", "mime_type", "title", "is_file", "parent",
				"suffix", "_count", "uri" };
	}

	/** A delete through this uri shreds the file instead of unlinking it. */
	public boolean shredderUri(Uri uri) {
		return uri.toString().contains("?shrreder");
	}

	/**
	 * Overwrites every file under path with zeros, then deletes it; true when path is gone. A file
	 * that cannot be overwritten is left in place and ends the shred with false.
	 */
	public boolean clearFileShrreder(String path) {
		File root = new File(path);
		if (!root.exists()) {
			return false;
		}
		List<File> files = new ArrayList<File>();
		files.add(root);
		for (int i = 0; i < files.size(); i++) {
			File[] children = files.get(i).listFiles();
			if (children != null) {
				for (File child : children) {
					files.add(child);
				}
			}
		}
		for (int i = files.size() - 1; i >= 0; i--) {
			File file = files.get(i);
			if (file.isFile() && !overwrite(file)) {
				return false;
			}
			file.delete();
		}
		return !root.exists();
	}

	private static boolean overwrite(File file) {
		byte[] zeros = new byte[8192];
		long length = file.length();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			for (long left = length; left > 0; left -= zeros.length) {
				out.write(zeros, 0, (int) Math.min(left, zeros.length));
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public Bundle getThumbRemoteView(String uri, Bundle extra) {
		return null;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if ("mkdir".equals(method)) {
			Bundle result = new Bundle();
			result.putInt("result", makeDir(Uri.parse(arg), extras.getString("name")));
			return result;
		}
		if ("rename".equals(method)) {
			Bundle result = new Bundle();
			result.putInt("result", renameTo(extras.getString("name"), Uri.parse(arg)));
			return result;
		}
		return super.call(method, arg, extras);
	}
}
