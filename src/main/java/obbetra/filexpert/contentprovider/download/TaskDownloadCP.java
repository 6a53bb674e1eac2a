/*
 * Serves download-task rows from DownloadTaskTable through the shared content-provider base.
 * Insert, update and delete go straight to the table. query first lets QueryContentProviderId
 * answer from the selection text, and when that returns null it builds a SqlParameter that filters
 * by finished state or by task id and sorts newest first. Each row also gets a computed "uri"
 * column formed from the fixed "all" prefix and its _id.
 */
package obbetra.filexpert.contentprovider.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpert.data.db.table.DownloadTaskTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;

public class TaskDownloadCP extends LocalContentProvider {


    @Override
    public boolean onCreate() {
        try {
            dataTable = new DownloadTaskTable(super.getContext());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null instead of the new row's URI, so callers cannot learn the inserted id from
        // this call.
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
    public FeV7ContentProvider.SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
                                                                String[] selectionArgs, String sortOrder, ContentValues values,
                                                                FeContentProviderContractBase.ActionType mActionType) {
        // The caller's sortOrder is replaced by "date_modified DESC", so results always come
        // newest first.
        FeV7ContentProvider.SqlParameter sqlParameter = new FeV7ContentProvider.SqlParameter(this, uri, projection, selection, selectionArgs, "date_modified DESC", values, mActionType);
        if (uri.toString().equals("content://obbetra.filexpertcore.contentprovider.downloadtask/finished")) {
            // 已完成
            if ("parent".equals(selection)) {
                // 设置已完成的状态
                sqlParameter.selection = "isFinished =?";
                // Finished-list "parent" queries keep only rows whose isFinished is "2", and the
                // unfinished list below uses "1".
                sqlParameter.selectionArgs = new String[]{"2"};
            } else if ("_data".equals(selection)) {

            }
        } else if (uri.toString().equals("content://obbetra.filexpertcore.contentprovider.downloadtask/unfinished")) {
            // 未完成
            if ("parent".equals(selection)) {
                // 设置未完成的状态
                sqlParameter.selection = "isFinished =?";
                sqlParameter.selectionArgs = new String[]{"1"};
            }
        }

        // A contains-check, so both ".../all" and ".../all/<id>" reach here, and the id filter
        // overrides any filter set above.
        if (uri.toString().contains("content://obbetra.filexpertcore.contentprovider.downloadtask/all")) {
            // For ".../downloadtask/all/15" the segment is "15" and the query becomes _id = 15. A
            // trailing slash yields "" and leaves the selection unchanged.
            String id = lastPathSegment(uri.toString());
            if (!TextUtils.isEmpty(id)) {
                sqlParameter.selection = "_id =?";
                sqlParameter.selectionArgs = new String[]{id};
            }
        }

        sqlParameter.projection = getAllProjection(uri);

        return sqlParameter;
    }

    public static String lastPathSegment(String string) {
        // If there is no slash, lastIndexOf gives -1 and the whole string is returned.
        int end = string.lastIndexOf("/");
        return string.substring(end + 1);

    }

    @Override
    public int getContentProviderId() {
        return 21;
    }

    @Override
    public String[] getAllProjection(Uri uri) {
        // The SQL || concatenation gives each row a "uri" value such as ".../downloadtask/all/15",
        // which sqlParameterProcess can turn back into an _id filter.
        return new String[]{
                "*",
                "'" + getUriPrefix(uri) + "' || _id as uri",
        };
    }

    @Override
    public String getUriPrefix(Uri uri) {

        return "content://obbetra.filexpertcore.contentprovider.downloadtask/all" + File.separator;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A non-null cursor from the id lookup is returned directly and skips the table query.
        Cursor byId = QueryContentProviderId(selection);
        if (byId == null) {
            FeV7ContentProvider.SqlParameter sqlParameter = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null, FeContentProviderContractBase.ActionType.QUERY);
            return dataTable.query(sqlParameter.projection, sqlParameter.selection,
                    sqlParameter.selectionArgs, sqlParameter.sortOrder);
        }
        return byId;
    }
}
