package obbetra.filexpertcore.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.db.table.DataTableBase;

/**
 * Base of the app's content providers: each keeps its rows in a table, turns the selection a
 * caller names ("parent", "_data", ...) into SQL in sqlParameterProcess, and answers the
 * selections "content_provider_id" and "_id" with its own id.
 */
public abstract class FeV7ContentProvider extends ContentProvider {
	protected DataTableBase dataTable;

	/** A query's or change's SQL parts, as the provider rewrote them. */
	public static class SqlParameter {
		public final FeV7ContentProvider provider;
		public final Uri uri;
		public String[] projection;
		public String selection;
		public String[] selectionArgs;
		public String sortOrder;
		public ContentValues contentValues;
		public ActionType actionType;

		public SqlParameter(FeV7ContentProvider provider, Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder, ContentValues contentValues, ActionType actionType) {
			this.provider = provider;
			this.uri = uri;
			this.projection = projection;
			this.selection = selection;
			this.selectionArgs = selectionArgs;
			this.sortOrder = sortOrder;
			this.contentValues = contentValues;
			this.actionType = actionType;
		}
	}

	public abstract SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, ContentValues contentValues, ActionType actionType);

	public abstract int getId(Uri uri);

	public abstract ContentValues getFileValues(Uri uri, Object object, int id, boolean isDir);

	public abstract String buildUri(String path);

	public abstract String buildPath(Uri uri);

	public abstract int getContentProviderId();

	public abstract String getUriPrefix(Uri uri);

	public abstract Bundle getThumbRemoteView(String uri, Bundle extra);

	public abstract Bundle getProviderCapList(String method, Bundle data);

	/**
	 * A one-row cursor holding this provider's id when the selection asks for it, else null. The
	 * detail screen asks a tab's address by "_id" and reads that column, as ApkContentProvider answers.
	 */
	public Cursor QueryContentProviderId(String selection) {
		if (!FeContentProviderContractBase.CONTENT_PROVIDER_ID.equals(selection) && !"_id".equals(selection)) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { selection });
		cursor.addRow(new Object[] { getContentProviderId() });
		return cursor;
	}

	/** A cursor with the table's columns and no rows. */
	public Cursor getEmptyCursor() {
		return dataTable.query(null, "_id < -2", null, null);
	}

	/** Every column of the provider's table. */
	public String[] getAllProjection(Uri uri) {
		return null;
	}

	/** The number that ends a URI (.../label/3 gives 3), or -1. */
	public int getIdFromUri(Uri uri) {
		try {
			return Integer.parseInt(uri.getLastPathSegment());
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = QueryContentProviderId(selection);
		if (cursor == null && dataTable != null) {
			SqlParameter sp = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null,
					ActionType.QUERY);
			cursor = dataTable.query(sp.projection, sp.selection, sp.selectionArgs, sp.sortOrder);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dataTable.insert(values);
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqlParameter sp = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);
		return dataTable.delete(sp.selection, sp.selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SqlParameter sp = sqlParameterProcess(uri, null, selection, selectionArgs, null, values, ActionType.UPDATE);
		return dataTable.update(values, sp.selection, sp.selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (FeContentProviderContractBase.METHOD_CAP_LIST.equals(method)) {
			return getProviderCapList(arg, extras);
		}
		if ("getThumbRemoteView".equals(method)) {
			return getThumbRemoteView(arg, extras);
		}
		if ("getFilePath".equals(method)) {
			Bundle result = new Bundle();
			result.putString("path", buildPath(Uri.parse(arg)));
			return result;
		}
		return super.call(method, arg, extras);
	}
}
