package obbetra.filexpertcore.contentprovider.network;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import valvolio.Gfile.GFileOutputStream;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;

/**
 * Base of the providers over an account's network files: a folder's query ("parent" or "refresh")
 * lists the folder on the server with the account's token (getFiles) and keeps the files as the
 * folder's rows of the table, which the query then returns; any other query reads the file's own
 * row. A folder the server did not answer keeps the rows it had.
 */
public abstract class NetWorkContentProviderBase extends FeV7ContentProvider {
	protected Context context;
	/** The copies asked to stop, by task id. */
	protected static ArrayMap<Integer, Boolean> copyCancel = new ArrayMap<Integer, Boolean>();

	public abstract void initTable();

	public abstract boolean uploadFile(String path, InputStream is, long totalSize, int parentId);

	public abstract InputStream getInputStream(String path);

	public abstract Bundle getFileInfo(String path);

	/** The files of the folder uri, listed with the account's token; null when the server gave no list. */
	public abstract List<NetWorkFile> getFiles(Uri uri, String token);

	public abstract NetWorkFile getFile(int id, Uri uri);

	public abstract boolean downloadFile(Uri uri, String localFilePath, GFileOutputStream fos, boolean isThumb, int id);

	public abstract NetWorkFile uploadFile(String localPath, Uri uri, FileInputStream is, long totalSize, int id);

	public abstract int makeDir(Uri uri, String dirName);

	public abstract int renameTo(Uri curUri, Uri newName);

	public abstract int deleteFile(Uri uri);

	public abstract int deleteFiles(Uri uri);

	public abstract int getAccountId(Uri uri);

	public abstract String getCloudToken(int accountId);

	public abstract NetWorkFile copyFile(Uri desFileName, Uri srcFileName);

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = QueryContentProviderId(selection);
		if (cursor != null) {
			return cursor;
		}
		SqlParameter sp = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null,
				ActionType.QUERY);
		if ("parent".equals(selection) || "refresh".equals(selection)) {
			int parent = getId(uri);
			List<NetWorkFile> files = getFiles(uri, getCloudToken(getAccountId(uri)));
			if (files != null) {
				List<ContentValues> rows = new ArrayList<ContentValues>();
				for (NetWorkFile file : files) {
					rows.add(getFileValues(uri, file, parent, false));
				}
				synchronized (this) {
					dataTable.delete(sp.selection, sp.selectionArgs);
					dataTable.insertAll(rows);
				}
			}
		}
		return dataTable.query(sp.projection, sp.selection, sp.selectionArgs, sp.sortOrder);
	}

	/** A folder's query reads the rows under it, any other the file's own row, of the uri's account. */
	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, ContentValues values, ActionType actionType) {
		SqlParameter sp = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values,
				actionType);
		if (actionType == ActionType.QUERY) {
			String account = String.valueOf(getAccountId(uri));
			sp.projection = getAllProjection(uri);
			if ("parent".equals(selection) || "refresh".equals(selection)) {
				sp.selection = "parent = ? and accountId = ?";
				sp.selectionArgs = new String[] { String.valueOf(getId(uri)), account };
			} else {
				sp.selection = "_data = ? and accountId = ?";
				sp.selectionArgs = new String[] { buildPath(uri), account };
			}
		}
		return sp;
	}

	/** The id of the folder row that the uri string's parent folder is. */
	public int getParentIdFromUri(String uri) {
		String folder = uri.substring(0, uri.lastIndexOf('/'));
		return getId(Uri.parse(folder));
	}

	public ArrayMap<Integer, Boolean> getCopyCancel() {
		return copyCancel;
	}

	public void setCopyCancel(int id, boolean cancel) {
		copyCancel.put(id, cancel);
	}

	@Override
	public Bundle getThumbRemoteView(String uri, Bundle extra) {
		return null;
	}

	/** A "copy_cancel" broadcast stops the copy of its task ("intent_copy_id"). */
	public static class copyProcessCancelSignalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("copy_cancel".equals(intent.getAction())) {
				copyCancel.put(intent.getIntExtra("intent_copy_id", 0), true);
			}
		}
	}
}
