/*
 * Keeps a favorites table of file rows and keeps a "favCount" setting in step with it, mirroring
 * each new count into RecycleBinCounter.count. Inserting turns a comma-separated "fav_key" of
 * content URIs into rows: each URI is looked up in its source provider, and those already
 * favorited are skipped. Querying first deletes rows whose files are gone from disk, then runs the
 * query again. A full listing resets "favCount" to the real row count, while delete and insert
 * adjust it by the rows they change. Every method uses the dataTable set up in onCreate.
 */
package obbetra.filexpert.contentprovider.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.data.db.table.FavoriteDataTable;
import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.contentprovider.local.LocalContentProviderContract;
import obbetra.filexpertcore.settings.RecycleBinCounter;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.MimeUtils;

public class FavContentProvider extends LocalContentProvider {

    @Override
    public boolean onCreate() {
        try {
            // If building the table throws, onCreate returns false and dataTable stays unset, so
            // the other methods cannot work.
            dataTable = new FavoriteDataTable(super.getContext());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getContentProviderId() {
        return 8;
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
                                            String[] selectionArgs, String sortOrder,
                                            ContentValues values, ActionType actionType) {
        SqlParameter result = new SqlParameter(this,uri, projection, selection, selectionArgs, sortOrder, values, actionType);
        // "parent" drops the WHERE clause so the whole table is listed, and "_data" becomes "_data
        // = ?" bound to the caller's first selection argument. Any other selection passes through
        // unchanged.
        if("parent".equals(selection)){
            result.selection = null;
        }else if("_data".equals(selection)){
            result.selection = selection+" = ?";
        }
        // The caller's projection is always replaced here.
        result.projection = getAllProjection(uri);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // When the inherited lookup answers this selection itself, that cursor is returned and the
        // favorites table is not read.
        Cursor cursor = QueryContentProviderId(selection);
        if(cursor == null){
            SqlParameter sqlValues = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null,
                    ActionType.QUERY);
            //第一步获得收藏夹数据库内容
            Cursor favCursor = dataTable.query(
                    sqlValues.projection, sqlValues.selection, sqlValues.selectionArgs, sqlValues.sortOrder
            );

            if(favCursor != null) {
                // Stale rows are removed through this provider's delete, so "favCount" drops along
                // with them. The table is then queried a second time, so the cursor returned never
                // holds the rows just deleted.
                for (int i = 0; i < favCursor.getCount(); i++) {
                    favCursor.moveToPosition(i);
                    String path = favCursor.getString(favCursor.getColumnIndex("_data"));
                    //如果文件路径不存在则删除该数据库记录
                    File favFile = GFile.fromPath(path);
                    // A path that GFile cannot resolve counts as missing, the same as a file that
                    // no longer exists.
                    if (favFile == null || !favFile.exists()) {
                        // The match is on the exact path, so every row sharing that path is
                        // removed in one call.
                        delete(Uri.parse("content://obbetra.filexpertcore.contentprovider.favorite/fav/"),"_data = ?", new String[]{path});
                    }
                }
                favCursor.close();
            }

            //完成完整查询
            cursor = dataTable.query(
                    sqlValues.projection, sqlValues.selection, sqlValues.selectionArgs, sqlValues.sortOrder
            );

            if(cursor != null){
                // Only the full listing resets the stored count, which corrects any drift left by
                // earlier inserts and deletes.
                if("parent".equals(selection)){
                    SettingsStore was = SettingsStore.getInstance();
                    was.putLong("favCount",(long) cursor.getCount());
                }
            }
        }

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // When no row matches, the result is 0 and the stored count is left as it was.
        int iResult = dataTable.delete(selection, selectionArgs);
        if(iResult > 0){
            SettingsStore wss = SettingsStore.getInstance();
            long count = wss.getLong("favCount",0L);
            // The count drops by the number of rows this call removed.
            count -= iResult;
            wss.putLong("favCount",count);
            RecycleBinCounter.count = count;
        }
        return iResult;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An update does not change the number of rows, so "favCount" is not touched.
        return dataTable.update( values, selection,selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues>temp = buildValuesFromFavKeys(values);
        dataTable.insertAll(temp);
        SettingsStore wss = SettingsStore.getInstance();
        long count = wss.getLong("favCount",0L);
        // A missing or empty fav_key gives null, which adds nothing. For example, with three keys
        // where one is already a favorite and one has no source row, the list holds one row and
        // the count rises by 1.
        if(temp != null)
            count += temp.size();
        wss.putLong("favCount",count);
        RecycleBinCounter.count = count;
        return null;
    }


    /**
     * Returns null when fav_key is absent or empty. Otherwise it returns one row per key that is
     * not yet a favorite and that its source provider can find, which may be an empty list.
     */
    private List<ContentValues>buildValuesFromFavKeys(ContentValues values){
        String attachFavData = null;
        List<ContentValues>result = new ArrayList<ContentValues>();
        if(values != null) {
            //将收藏夹的关键字解析出来进行收藏处理
            attachFavData = values.getAsString("fav_key");
        }
        //没有收藏关键字直接忽略
        if(TextUtils.isEmpty(attachFavData)) {
            result = null;
        }else {
            // Keys are separated by commas, so "a,b" gives two URIs.
            String[] networkPaths = attachFavData.split(",");
            FeContentProviderClient localClient = new FeContentProviderClient(super.getContext(), "obbetra.filexpertcore.contentprovider.local");
            // Only the first key chooses the prefix. Every key is stripped of that prefix before
            // the duplicate check, and paths outside the media and apk providers use the local
            // path prefix.
            String filePath = networkPaths[0];
            String uriString = "content://obbetra.filexpertcore.contentprovider.local/local/path";
            if (filePath.startsWith("content://obbetra.filexpertcore.contentprovider.media.music/music")) {
                uriString = "content://obbetra.filexpertcore.contentprovider.media.music/music";
            } else if (filePath.startsWith("content://obbetra.filexpertcore.contentprovider.media.video/video")) {
                uriString = "content://obbetra.filexpertcore.contentprovider.media.video/video";
            } else if (filePath.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo")) {
                // The photo provider has three areas. Any photo URI that is not under "other" or
                // "weixin" uses the "image" prefix.
                if (filePath.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/other")) {
                    uriString = "content://obbetra.filexpertcore.contentprovider.media.photo/other";
                } else if (filePath.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/weixin")) {
                    uriString = "content://obbetra.filexpertcore.contentprovider.media.photo/weixin";
                } else {
                    uriString = "content://obbetra.filexpertcore.contentprovider.media.photo/image";
                }
            } else if (filePath.startsWith("content://obbetra.filexpertcore.contentprovider.apk")) {
                uriString = "content://obbetra.filexpertcore.contentprovider.apk";
            }
            Cursor localCursor = null;
            ContentValues fillTemp = null;
            for (int i = 0; i < networkPaths.length; i++) {
                //先查询收藏数据库中内容是否已经收藏了
                localCursor = localClient.query(
                        Uri.parse("content://obbetra.filexpertcore.contentprovider.favorite/fav/"),
                        null, "_data=?", new String[]{MimeUtils.stripUriPrefix(Uri.parse(networkPaths[i]),uriString)}, null
                );
                //是已经收藏不在收藏了
                if (localCursor != null && localCursor.getCount() > 0) {
                    try {
                        localCursor.close();
                    } catch (Exception whatever) {
                    }
                    // A key listed twice in one fav_key passes this check both times, because rows
                    // are written only after the loop returns.
                    continue;
                }

                //收藏关键字客户端查询
                localCursor = localClient.query(Uri.parse(networkPaths[i]),
                        null, "_data", null, null
                );
                //只有存在文件才进行lazy收藏
                if (localCursor != null && localCursor.getCount() > 0) {
                    // Only the first row the source returns is used for each key.
                    localCursor.moveToFirst();
                    fillTemp = new ContentValues();
                    String data = localCursor.getString(localCursor.getColumnIndex("_data"));
                    fillTemp.put("parent", localCursor.getString(localCursor.getColumnIndex("parent")));
                    fillTemp.put("_data", data);
                    fillTemp.put("_count", 0);
                    fillTemp.put("title", localCursor.getString(localCursor.getColumnIndex("title")));
                    fillTemp.put("_size", localCursor.getString(localCursor.getColumnIndex("_size")));
                    fillTemp.put("date_modified", localCursor.getString(localCursor.getColumnIndex("date_modified")));
                    fillTemp.put("mime_type", localCursor.getString(localCursor.getColumnIndex("mime_type")));
                    fillTemp.put("is_file", localCursor.getInt(localCursor.getColumnIndex("is_file")));
                    // When the source cursor has no suffix column, this read throws. The fallback
                    // then asks the local provider for the file at the path just read.
                    try {
                        fillTemp.put("suffix", localCursor.getString(localCursor.getColumnIndex("suffix")));
                    } catch (Exception e) {
                        //没有后缀列时从本地内容提供者查询后缀
                        Cursor suffixCursor = localClient.query(
                                LocalContentProviderContract.buildLocalFileUri(data), null, "_data", null, null
                        );
                        // If that lookup also finds nothing, the row is still added, without a
                        // suffix.
                        if (suffixCursor != null && suffixCursor.getCount() > 0) {
                            suffixCursor.moveToFirst();
                            fillTemp.put("suffix", suffixCursor.getString(suffixCursor.getColumnIndex("suffix")));
                        }
                        if (suffixCursor != null) {
                            suffixCursor.close();
                        }
                    }

                    result.add(fillTemp);
                }
                // This close also runs for keys that produced no row. Because it sits inside try,
                // a null cursor is absorbed here too.
                try{
                    localCursor.close();
                }catch (Exception whatever){
                }
            }
        }
        return result;
    }


}
