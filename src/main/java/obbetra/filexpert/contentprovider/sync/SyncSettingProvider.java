/*
 * Backs sync settings with a content provider over SyncSettingTable, where rows are found by three
 * values: key name, account id and provider id. sqlParameterProcess turns any non-null selection
 * into that fixed three-part match, so callers supply only the three values, as arguments. query
 * tries the base class's lookup on the selection first and falls back to the table, and insert
 * writes through the table's replace call. The path, uri and thumbnail helpers return null or 0,
 * and the provider id is 24.
 */
package obbetra.filexpert.contentprovider.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpert.db.table.impl.SyncSettingTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;

public class SyncSettingProvider extends FeV7ContentProvider {

    private Context context;

    @Override
    public boolean onCreate() {
        this.context = super.getContext();
        // dataTable is created once here; query, insert, delete and update all go through it
        // afterwards.
        dataTable = new SyncSettingTable(this.context);
        return true;
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ContentValues values, ActionType actionType) {

        SqlParameter sp = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values, actionType);

        if (actionType == ActionType.QUERY) {
            // A null selection means every row: selection, arguments, order and projection are all
            // cleared, and a null projection gives all columns.
            if (selection == null) {
                sp.selection = null;
                sp.selectionArgs = null;
                sp.sortOrder = null;
                sp.projection = null;
            } else {
                // The caller's selection text is only tested for null and never used; the
                // arguments must be the key name, account id and provider id, in that order,
                // binding left to right to the three placeholders.
                sp.selection = "keyName = ? and accountId = ? and providerId = ?";
                sp.selectionArgs = selectionArgs;
                sp.sortOrder = null;
                sp.projection = null;
            }

        } else if (actionType == ActionType.DELETE) {

            // Delete follows the same rule, so it removes only the rows matching all three values
            // given in selectionArgs.
            sp.selection = "keyName = ? and accountId = ? and providerId = ?";
            sp.selectionArgs = selectionArgs;

        } else if (actionType == ActionType.UPDATE) {

            // The same three-value match, with the arguments in the same order as for query and
            // delete.
            sp.selection = "keyName = ? and accountId = ? and providerId = ?";

            sp.selectionArgs = selectionArgs;
        }

        return sp;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        // A non-null cursor from the base-class lookup on the selection is returned directly, and
        // the table is then not read.
        cursor = QueryContentProviderId(selection);
        if (cursor == null) {
            FeV7ContentProvider.SqlParameter sp = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null, ActionType.QUERY);
            cursor = dataTable.query(sp.projection, sp.selection, sp.selectionArgs, sp.sortOrder);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values != null) {
            // Rows are written through the table's replace call rather than insert; a null map is
            // skipped, and the given uri is returned either way.
            dataTable.replace(values);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        FeV7ContentProvider.SqlParameter sp = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);
        return dataTable.delete(sp.selection, sp.selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        FeV7ContentProvider.SqlParameter sp = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);
        // The number returned is the count the table reports for the rows it changed.
        return dataTable.update(values, sp.selection, sp.selectionArgs);
    }

    @Override
    public int getContentProviderId() {
        return 24;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return "content://obbetra.filexpertcore.contentprovider.syncsetting";
    }

    @Override
    public ContentValues getFileValues(Uri uri, Object info, int flag, boolean isDirectory) {
        return null;
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public int getId(Uri uri) {
        return 0;
    }

    @Override
    public String buildUri(String path) {
        return null;
    }

    @Override
    public String buildPath(Uri uri) {
        return null;
    }

    @Override
    public Bundle getThumbRemoteView(String path, Bundle extras) {
        return null;
    }

    @Override
    public Bundle getProviderCapList(String path, Bundle extras) {
        return null;
    }
}
