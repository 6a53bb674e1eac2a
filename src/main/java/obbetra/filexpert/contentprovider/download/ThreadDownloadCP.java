/*
 * Serves download-thread rows from DownloadThreadTable, passing insert, update and delete straight
 * to the table. query answers from QueryContentProviderId when that returns a cursor. Otherwise it
 * always filters by taskId, whatever projection, selection or sort order is given.
 */
package obbetra.filexpert.contentprovider.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpert.data.db.table.DownloadThreadTable;

public class ThreadDownloadCP extends LocalContentProvider {

    @Override
    public boolean onCreate() {
        try {
            dataTable = new DownloadThreadTable(super.getContext());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        dataTable.insert(values);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dataTable.update(values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dataTable.delete(selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor byId = QueryContentProviderId(selection);
        if (byId == null) {
            // The caller's selectionArgs must hold the task id as their only argument, since they
            // are bound to the fixed "taskId = ?" clause with all columns and no sort order.
            return dataTable.query(null,
                    "taskId = ?", selectionArgs, null);
        }
        return byId;
    }
}
