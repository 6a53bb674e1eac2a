/*
 * Exposes the search-history table through the shared local provider base, with almost every
 * file-oriented hook stubbed to return null, zero or false. onCreate installs a SearchHistoryTable
 * as dataTable, query hands its arguments unchanged to the base class, and sqlParameterProcess
 * rewrites any parameters it builds so that caller filters are dropped and at most six rows come
 * back, newest _id first. insert stores nothing and echoes the uri. The capability bundle reports
 * search as the only supported feature.
 */
package obbetra.filexpert.contentprovider.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import obbetra.filexpert.data.database.table.SearchHistoryTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.contentprovider.LocalContentProviderBase;

public class SearchHistoryContentProvider extends LocalContentProviderBase {

	@Override
	public boolean onCreate() {
		try {
			// If building the table throws, the exception is printed and onCreate returns false
			// instead of true.
			dataTable = new SearchHistoryTable(super.getContext());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getUriPrefix(Uri uri) {
		// The uri argument is ignored; the same prefix comes back for every call.
		return "content://obbetra.filexpertcore.contentprovider.searchistory";
	}

	@Override
	public String buildUri(String id) {
		return null;
	}

	@Override
	public String buildPath(Uri uri) {
		return null;
	}

	@Override
	public int getContentProviderId() {
		return 11;
	}

	@Override
	public Object getFile(Uri uri) {
		return null;
	}

	@Override
	public List<Object> getFiles(Uri uri) {
		return null;
	}

	@Override
	public int getChildrenCount(Object f) {
		return 0;
	}

	@Override
	public String getFileName(Object f) {
		return null;
	}

	@Override
	public int getId(Uri uri) {
		return 0;
	}

	@Override
	public String getMimeType(Object f) {
		return null;
	}

	@Override
	public long getFileLength(Object f) {
		return 0;
	}

	@Override
	public boolean isFile(Object f) {
		return false;
	}

	@Override
	public long getLastModifiedDate(Object f) {
		return 0;
	}

	@Override
	public int makeDir(Uri targetUri, String dirName) {
		return 0;
	}

	@Override
	public int renameTo(String oldpath, Uri newPath) {
		return 0;
	}

	@Override
	public int renameTo(Uri oldPath, Uri newPath) {
		return 0;
	}

	@Override
	public int deleteFiles(String path) {
		return 0;
	}

	@Override
	public boolean deleteFile(String path) {
		return false;
	}

	@Override
	public boolean isExist(Uri path) {
		return false;
	}

	@Override
	public String getFileOwner(Object file) {
		return null;
	}

	@Override
	public String hasPermission(Object file) {
		return null;
	}

	@Override
	public int createNewFile(Uri targetPath, String fileName) {
		return 0;
	}

	@Override
	public Bundle getProviderCapList(String query, Bundle arg) {
		// Only isSupportSearch is true; streaming, delayed loading and tabs are all reported as
		// unsupported.
		Bundle retBundle = new Bundle();
		retBundle.putBoolean("isSupportStream", false);
		retBundle.putBoolean("isDelayLoading", false);
		retBundle.putBoolean("isSupportTab", false);
		retBundle.putBoolean("isSupportSearch", true);
		return retBundle;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No provider-specific filtering happens here; the override only forwards to the base
		// query.
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public android.os.Bundle getThumbRemoteView(String arg0, android.os.Bundle arg1) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is written to the table, and the caller gets back the uri it passed in.
		return uri;
	}

	// Always lists the six most recent search entries
	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ContentValues contentValues, ActionType actionType) {
		SqlParameter param = new SqlParameter(this,uri, projection, selection, selectionArgs, sortOrder, contentValues, actionType);
		// The caller's selection text is discarded, so every query sees the whole history
		// regardless of filter.
		param.selection = null;
		// The limit rides inside the sort text as raw SQL, "Limit 0, 6" meaning offset 0 and count
		// 6; with ids 1 to 10 stored, the rows returned are 10, 9, 8, 7, 6, 5.
		param.sortOrder =  "_id Desc Limit 0, 6";
		return param;
	}

}
