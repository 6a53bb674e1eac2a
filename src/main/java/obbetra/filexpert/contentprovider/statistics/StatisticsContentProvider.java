/*
 * Exposes the statistics table as a content provider: onCreate builds the table, and query,
 * insert, delete and update forward to it. query and delete pass the caller's selection through
 * sqlParameterProcess, which for queries also swaps the projection for every column and drops the
 * sort order. query first lets the base class answer from the selection alone, and reads the table
 * only when that gives no cursor. The file and uri helpers return null or 0, and the provider id
 * is 19.
 */
package obbetra.filexpert.contentprovider.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.db.table.impl.StatisticsTable;

public class StatisticsContentProvider extends FeV7ContentProvider {

    private Context context;

    @Override
    public boolean onCreate() {


        this.context = super.getContext();

        // dataTable is set here once, and every operation below reads and writes through it, so
        // none of them works before onCreate has run.
        dataTable = new StatisticsTable(this.context, true);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // A non-null cursor from the base-class lookup on the selection is returned as is, and the
        // table is not read.
        cursor = QueryContentProviderId(selection);
        if (cursor == null) {
            FeV7ContentProvider.SqlParameter sp = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null, ActionType.QUERY);
            // The caller's projection and sort order never reach the table: the QUERY branch puts
            // in every column ("*") and no ordering.
            cursor = dataTable.query(sp.projection, sp.selection, sp.selectionArgs, sp.sortOrder);
        }
        return cursor;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if (values != null) {
            // A null values map is skipped without error, and the same uri comes back either way
            // rather than one naming a new row.
            dataTable.insert(values);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        FeV7ContentProvider.SqlParameter sp = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);
        // The count of removed rows is whatever the table's delete reports.
        return dataTable.delete(sp.selection, sp.selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        FeV7ContentProvider.SqlParameter sp = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);
        return dataTable.update(values, sp.selection, sp.selectionArgs);
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ContentValues values, ActionType actionType) {

        SqlParameter sp = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values, actionType);

        if (actionType == ActionType.QUERY) {

            // Selection and arguments pass through unchanged, so callers write plain SQL against
            // the table's own columns.
            sp.selection = selection;
            sp.selectionArgs = selectionArgs;
            sp.sortOrder = null;
            sp.projection = getAllProjection(uri);

        } else if (actionType == ActionType.DELETE) {

            sp.selection = selection;
            sp.selectionArgs = selectionArgs;

        } else if (actionType == ActionType.UPDATE) {

            // For UPDATE the caller's selection text is dropped in favour of a keyName match, so
            // selectionArgs must hold exactly that one key.
            sp.selection = "keyName = ?";
            sp.selectionArgs = selectionArgs;
        }

        return sp;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return "content://obbetra.filexpertcore.contentprovider.statistics";
    }


    @Override
    public ContentValues getFileValues(Uri uri, Object obj, int flag, boolean isDirectory) {
        return null;
    }


    @Override
    public String buildUri(String filename) {
        return null;
    }

    @Override
    public String buildPath(Uri uri) {
        return null;
    }


    @Override
    public int getId(Uri uri) {
        return 0;
    }


    @Override
    public int getContentProviderId() {
        return 19;
    }

    @Override
    public String[] getAllProjection(Uri uri) {
        // A new one-element array is built on each call, so a caller that changes it affects no
        // other query.
        String[] mAllProjection = new String[]{"*"};
        return mAllProjection;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Bundle getThumbRemoteView(String path, Bundle extras) {
        return null;
    }

    @Override
    public Bundle getProviderCapList(String uri, Bundle extras) {
        return null;
    }

}
