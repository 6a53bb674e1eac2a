/*
 * Serves a music play list kept in PlayDatabase as a content provider. sqlParameterProcess maps
 * each URI form to a projection and selection. query runs that selection after deleting rows whose
 * files no longer exist, and insert skips paths already listed. delete removes the row named by
 * the URI's path and, unless the URI contains "?removelist", also sends a delete for that path to
 * the music provider. onCreate must run first, since it sets the dataTable and context that these
 * methods use.
 */
package obbetra.filexpert.contentprovider.meida.musicplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.List;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.data.media.table.PlayDatabase;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.LocalContentProviderBase;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.MimeUtils;

public class MusicPlayContentProvider extends LocalContentProviderBase {

    private final String selectionData = "_data= ?";

    // 将uri与底层真实文件建立对应关系
    @Override
    public String buildPath(Uri uri) {
        return MimeUtils.stripUriPrefix(uri, "content://obbetra.filexpertcore.contentprovider.media.musicplay/musicplay");
    }

    /**
     * Cuts the path at its first "?", so one must be present: with none, indexOf gives -1 and
     * substring throws. delete only calls this for URIs containing "?removelist".
     */
    private String buildPathWithoutQuery(Uri uri) {
        String path = buildPath(uri);
        return path.substring(0, path.indexOf("?"));
    }

    @Override
    public int getContentProviderId() {
        return 13;
    }

    /**
     * Created by delete on first use and reused after that, to send deletes to the music provider.
     */
    private FeContentProviderClient client;

    @Override
    public Bundle getProviderCapList(String func, Bundle param) {
        Bundle resBundle = new Bundle();
        resBundle.putBoolean("isSupportStream", true);
        resBundle.putBoolean("isDelayLoading", false);
        resBundle.putBoolean("isSupportTab", true);
        resBundle.putBoolean("isSupportSearch", true);
        return resBundle;
    }

    @Override
    public boolean onCreate() {
        try {
            // delete uses context to build a client when no top activity exists.
            context = super.getContext();
            dataTable = new PlayDatabase(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public FeV7ContentProvider.SqlParameter sqlParameterProcess(Uri uri, String[] projectionIn, String selectionIn, String[] selectionArgsIn, String sortOrderIn,
            ContentValues values, ActionType actionType) {
        // Same is_file and suffix rewrites as the music provider, but title keeps its default
        // collation.
        String sortOrder = null;
        if (null != sortOrderIn) {
            sortOrder = sortOrderIn.replace("is_file ,", "");
            if (sortOrder.contains("suffix")) {
                sortOrder = sortOrder.replace("suffix", "mime_type");
            }
        }
        String selection;
        String[] selectionArgs;
        String projection[];
        projection = buildProjection("content://obbetra.filexpertcore.contentprovider.media.musicplay/musicplay");
        // The plain list, search and path-lookup branches keep the projection built above. The
        // service and add-list URIs set it to null; add-list matches _data against the caller's
        // arguments.
        if (uri.toString().equals("content://obbetra.filexpertcore.contentprovider.media.musicplay/musicplay")) {// 直接查询播放列表
            selectionArgs = selectionArgsIn;
            selection = null;
        } else if (uri.toString().equals("content://obbetra.filexpertcore.contentprovider.media.musicplay/musicplay_service")) {// 播放服务相关
            selectionArgs = selectionArgsIn;
            selection = selectionIn;
            projection = null;
        } else if (uri.toString().equals("content://obbetra.filexpertcore.contentprovider.media.musicplay/musicplay_add_list")) {
            selectionArgs = selectionArgsIn;
            selection = selectionData;
            projection = null;
        } else if (uri.toString().contains("?.search")) {
            selectionArgs = new String[]{"%" + selectionArgsIn[0] + "%"};
            selection = "_display_name like ? ";
        } else {
            selectionArgs = new String[]{buildPath(uri)};
            selection = selectionData;
        }
        return new FeV7ContentProvider.SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values, actionType);

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A non-null cursor from QueryContentProviderId is returned as is, skipping the table
        // query.
        Cursor cursor = QueryContentProviderId(selection);
        if (cursor == null) {
            final FeV7ContentProvider.SqlParameter param = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null, ActionType.QUERY);
            cursor = dataTable.query(param.projection, param.selection, param.selectionArgs, param.sortOrder);
            if (null != cursor) {
                // Rows whose _data no longer names an existing file are deleted. The first cursor
                // is then closed and the query run again, so the returned cursor lists only rows
                // that passed the check.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    File file = GFile.fromPath(path);
                    if (null == file || !file.exists()) {
                        // 数据不一致移除掉
                        dataTable.delete("_data = ?", new String[]{path});
                    }
                }
                cursor.close();
            }
            cursor = dataTable.query(param.projection, param.selection, param.selectionArgs, param.sortOrder);
        }
        return cursor;
    }

    /**
     * Unlike the music provider's file projection, date_modified is passed through unscaled and
     * there are no album or artist columns.
     */
    public String[] buildProjection(String prefix) {
        return new String[]{"_display_name as title",
                // 名称
                "'" + prefix + "' || _data as uri",// 标识
                "_size",// 大小
                "date_modified",// 修改日期
                "mime_type", "_data",// 路径
                "1 as is_file",// 标志flag
                "'0' as parent", "'-1' as _count", "duration"};
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The row to remove always comes from the path in the URI; selection and selectionArgs are not used.
        String[] args;
        String path;
        // The selection arguments are ignored; the path always comes from the URI, with any query
        // part cut off for "?removelist".
        if (uri.toString().contains("?removelist")) {
            path = buildPathWithoutQuery(uri);
        } else {
            path = buildPath(uri);
        }
        args = new String[]{path};
        // Without "?removelist", the same path is also deleted through the music provider URI. The
        // client used is the top activity's or, with no activity, a new client on the local
        // provider URI.
        if (!uri.toString().contains("?removelist")) {
            String[] pathArgs = {path};
            if (client == null) {
                if (FeMainActivityBase.getTopActivity() != null) {
                    client = FeMainActivityBase.getTopActivity().getContentProviderClient();
                } else {
                    client = new FeContentProviderClient(context, "content://obbetra.filexpertcore.contentprovider.local/local/");
                }
            }
            client.delete(Uri.parse("content://obbetra.filexpertcore.contentprovider.media.music/music" + path), "_data = ?", pathArgs);
        }
        return dataTable.delete("_data = ?", args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null in every case, so callers cannot tell an insert from a skipped duplicate.
        // Values without _data skip the duplicate check and are inserted, and notifyFileAdded then
        // receives a null path.
        final String path = values.getAsString("_data");
        if (values.containsKey("_data")) {
            Cursor cursor = dataTable.query(null, selectionData, new String[]{path}, null);
            if (null != cursor) {
                int count = cursor.getCount();
                cursor.close();
                if (count > 0) {
                    return null;
                }
            }
        }
        dataTable.insert(values);
        CommonUtils.notifyFileAdded(getContext(), path);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Passes values, selection and arguments straight to the table; the URI is not used.
        return dataTable.update(values, selection, selectionArgs);
    }

    /**
     * This and the following file hooks return null, 0 or false and touch neither the table nor
     * the file system; play-list work goes through query, insert, update and delete.
     */
    @Override
    public Object getFile(Uri uri) {
        return null;
    }

    @Override
    public List<Object> getFiles(Uri uri) {
        return null;
    }

    @Override
    public int getChildrenCount(Object object) {
        return 0;
    }

    @Override
    public String getFileName(Object object) {
        return null;
    }

    @Override
    public String getMimeType(Object object) {
        return null;
    }

    @Override
    public long getFileLength(Object object) {
        return 0;
    }

    @Override
    public boolean isFile(Object object) {
        return false;
    }

    @Override
    public long getLastModifiedDate(Object object) {
        return 0;
    }

    @Override
    public int makeDir(Uri uri, String path) {
        return 0;
    }

    @Override
    public int renameTo(String name, Uri uri) {
        return 0;
    }

    @Override
    public int renameTo(Uri src, Uri dest) {
        return 0;
    }

    @Override
    public int deleteFiles(String uri) {
        return 0;
    }

    @Override
    public boolean deleteFile(String path) {
        return false;
    }

    @Override
    public boolean isExist(Uri src) {
        return false;
    }

    @Override
    public int getId(Uri uri) {
        return 0;
    }

    @Override
    public String getFileOwner(Object f) {
        return null;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return null;
    }

    @Override
    public String buildUri(String path) {
        return null;
    }

    @Override
    public String hasPermission(Object path) {
        return null;
    }

    private Context context;

    @Override
    public int createNewFile(Uri uri, String childDocument) {
        return 0;
    }
}
