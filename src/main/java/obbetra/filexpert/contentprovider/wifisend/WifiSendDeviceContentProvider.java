/*
 * Lists Wi-Fi send devices stored in WifiSendDeviceTable, building on the local provider as its
 * base class. query gives an empty result unless Wi-Fi is connected or the hotspot is on;
 * otherwise it reads the table through sqlParameterProcess, which handles the selections "parent",
 * "refresh" and "_data". Uris carry a device path after the wifisend prefix, which buildPath cuts
 * off, and the provider id is 20.
 */
package obbetra.filexpert.contentprovider.wifisend;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpert.db.table.impl.WifiSendDeviceTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.utils.CommonUtils;

public class WifiSendDeviceContentProvider extends LocalContentProvider {

    private FeContentProviderClient providerClient;

    @Override
    public boolean onCreate() {
        // The table is built here and read by query and getEmptyCursor, so both need onCreate to
        // have run first.
        dataTable = new WifiSendDeviceTable(getContext(), true);
        providerClient = new FeContentProviderClient(getContext(), "obbetra.filexpertcore.contentprovider.local");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        cursor = QueryContentProviderId(selection);
        if (cursor == null) {

            // With Wi-Fi neither connected nor acting as a hotspot, stored devices are hidden
            // behind an empty cursor.
            if (!CommonUtils.isWifiConnected(getContext()) && !CommonUtils.isWifiApEnabled(getContext())) {
                cursor = getEmptyCursor();
            } else {
                FeV7ContentProvider.SqlParameter sp = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null, ActionType.QUERY);
                // The sort order worked out by sqlParameterProcess is not used here: rows always
                // come back ordered by _data.
                cursor = dataTable.query(sp.projection, sp.selection, sp.selectionArgs, "_data");
            }


        }
        return cursor;
    }

    /**
     * 获得一个空的cursor
     */
    @Override
    public Cursor getEmptyCursor() {
        // Built through the table, with a condition on _id below -2, so the result keeps the
        // table's columns.
        Cursor rsCursor = dataTable.query(null, "_id < -2", null, null);
        return rsCursor;
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ContentValues values, ActionType actionType) {
        SqlParameter sp = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values, actionType);
        if (actionType == ActionType.QUERY) {
            // selection must not be null here, since equals is called on it; "parent" and
            // "refresh" both list every row with all columns.
            if (selection.equals("parent")) {
                sp.selection = null;
                sp.selectionArgs = null;
                sp.sortOrder = sortOrder;
                sp.projection = getAllProjection(uri);
            } else if (selection.equals("refresh")) {
                sp.selection = null;
                sp.selectionArgs = null;
                sp.sortOrder = sortOrder;
                sp.projection = getAllProjection(uri);
            } else if (selection.equals("_data")) {
                // The "_data" selection matches the row whose path comes from the uri, e.g. a uri
                // ending in wifisend/abc binds "abc" to "_data = ?"; any other selection leaves sp
                // as its constructor built it.
                sp.selectionArgs = new String[]{buildPath(uri)};
                sp.selection = selection + " = ?";
                sp.sortOrder = sortOrder;
                sp.projection = getAllProjection(uri);
            }
        }
        return sp;
    }

    @Override
    public int makeDir(Uri uri, String name) {

        // Reports 1 without creating anything.
        return 1;
    }

    @Override
    public int getContentProviderId() {
        return 20;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        // The prefix ends with the separator, the same one character that buildPath skips after
        // the authority.
        String prefix = "content://obbetra.filexpertcore.contentprovider.wifisend" + File.separator;

        return prefix;
    }

    @Override
    public String buildPath(Uri uri) {
        // Strip the provider prefix and the following separator
        String path = uri.toString().substring("content://obbetra.filexpertcore.contentprovider.wifisend".length() + 1);
        return path;
    }
}
