/*
 * Keeps recycle-bin entries in a RecycleBinDataTable, reusing the local provider's behaviour with
 * its own query shaping. An entry count is mirrored in two places, the recycleCount setting and
 * RecycleBinCounter.count: each query that reaches the table resets both to the cursor's row
 * count, inserts add one and deletes subtract the number of rows removed.
 */
package obbetra.filexpert.contentprovider.recyclebin;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpert.data.db.table.RecycleBinDataTable;
import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpert.contentprovider.navigation.NavigationClock;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.settings.RecycleBinCounter;
import obbetra.filexpertcore.settings.SettingsStore;

public class RecycleBinContentProvider extends LocalContentProvider {

	@Override
	public boolean onCreate() {
		boolean result = true;
		try {
			dataTable = new RecycleBinDataTable(super.getContext());
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public int getContentProviderId() {
		return 5;
	}

	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			ContentValues contentValues, ActionType actionType) {
		SqlParameter sqlParameter = new SqlParameter(this, uri, projection,
				selection, selectionArgs, sortOrder, contentValues, actionType);
		// Every request gets the full projection for the URI, whatever projection the caller
		// passed.
		sqlParameter.projection = getAllProjection(uri);
		// A URI carrying the navigation marker limits rows to those with deleteTime after
		// NavigationClock's limit, compared as a quoted literal; this check takes precedence over
		// the selection value.
		if (uri.toString().contains("?navigationuri#other")) {
			sqlParameter.selection = "deleteTime>'"
					+ NavigationClock.getTimeLimit() + "'";
		} else if ("parent".equals(selection)) {
			// A parent selection returns every row.
			sqlParameter.selection = null;
		} else if ("_data".equals(selection)) {
			sqlParameter.selection = selection + " = ?";
		}
		return sqlParameter;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = QueryContentProviderId(selection);
		if (c == null) {
			SqlParameter sqlParameter = sqlParameterProcess(uri, projection,
					selection, selectionArgs, sortOrder, null,
					ActionType.QUERY);
			c = dataTable.query(sqlParameter.projection, sqlParameter.selection, sqlParameter.selectionArgs,
					sqlParameter.sortOrder);
			if (c != null) {
				SettingsStore.getInstance().putLong("recycleCount",
						(long) c.getCount());
				RecycleBinCounter.count = c
						.getCount();
			}
		}
		return c;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = dataTable.delete(selection, selectionArgs);
		// The stored count changes only when rows were actually removed.
		if (m > 0) {
			SettingsStore settingsStore = SettingsStore.getInstance();
			long recycleCount = settingsStore.getLong(
					"recycleCount", 0L);
			recycleCount -= m;
			settingsStore.putLong("recycleCount",
					recycleCount);
			RecycleBinCounter.count = recycleCount;
		}
		return m;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {

		// The counter is raised before the row is written, and the method returns null rather than
		// a row URI.
		SettingsStore settingsStore = SettingsStore.getInstance();
		long recycleCount = settingsStore.getLong(
				"recycleCount", 0L);
		recycleCount++;
		settingsStore.putLong("recycleCount",
				recycleCount);
		RecycleBinCounter.count = recycleCount;
		dataTable.insert(contentValues);
		return null;
	}
}
