/*
 * Serves folder listings for file analysis from a cached FileAnalysisDataTable, with each row
 * carrying an entry's recursive folder size. A "parent" or "refresh" query first reads the table,
 * matching the hash of the folder path. If nothing matches, it lists the folder or archive, stores
 * one row per entry and queries again. Paths come from cutting the provider's authority prefix off
 * the URI. Deletes are forwarded to the local provider for the real file, while insert, update,
 * buildUri and getType do nothing.
 */
package obbetra.filexpert.contentprovider.fileanalysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.data.db.table.FileAnalysisDataTable;
import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpertcore.file.operation.event.FileOperations;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.DialogUtils;

public class FileAnalysisContentProvider extends LocalContentProvider {

    /**
     * Fetched on first use in getFiles, then reused.
     */
    private SettingsStore settings;

    private Context providerContext;

    @Override
    public boolean onCreate() {
        providerContext = super.getContext();
        dataTable = new FileAnalysisDataTable(providerContext, true);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = QueryContentProviderId(selection);
        if (cursor == null) {
            SqlParameter sqlValues = sqlParameterProcess(uri, projection, selection,
                    selectionArgs, sortOrder, null, ActionType.QUERY
            );
            //得到dataTable查寻后的cursor
            cursor = dataTable.query(
                    sqlValues.projection, sqlValues.selection, sqlValues.selectionArgs, sqlValues.sortOrder
            );

            // An empty result is closed before the table is queried again. A "_data" lookup that
            // misses is queried again without anything being added first.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                // Only listing selections fill the table. A "refresh" whose rows already exist
                // returns the cached rows and does not rescan the folder.
                if (selection.equals("parent") || selection.equals("refresh")) {
                    //无数据库内容首先插入内容
                    dataTable.insertAll(getFileValuesList(getFiles(uri), uri));
                }
                //完成完整查询
                cursor = dataTable.query(
                        sqlValues.projection, sqlValues.selection, sqlValues.selectionArgs, sqlValues.sortOrder
                );
            }
        }
        return cursor;
    }

    @Override
    public ContentValues getFileValues(Uri baseUri, Object object, int parentId,
                                       boolean isList) {
        ContentValues values = new ContentValues();
        String fileName = getFileName(object);
        String data = "";
        // For a list entry, the folder URI plus the entry name addresses the child. Otherwise
        // baseUri itself describes the row.
        data = isList ? DialogUtils.withTrailingSeparator(baseUri.toString()) + fileName : baseUri.toString();
        // "_data" holds the plain path with the prefix removed, while "uri" keeps the full content
        // URI.
        values.put("_data", buildPath(Uri.parse(data)));
        // a folder opens in this provider again, with its entries' sizes
        values.put("uri", data);
        values.put("date_modified", getLastModifiedDate(object));
        values.put("_size", getFileLength(object));
        values.put("_count", getChildrenCount(object));
        values.put("is_file", isFile(object));
        values.put("mime_type", getMimeType(object));
        values.put("parent", parentId);
        values.put("suffix", getFileSuffix(getFileName(object), isFile(object)));
        values.put("title", getFileName(object));
        //文件夹大小赋值
        values.put("children_size", getFolderSize(object));

        return values;
    }

    public long getFolderSize(Object object) {
        // Walks the whole subtree at insert time. A listing with many large subfolders therefore
        // costs one full walk per folder.
        long size = FileOperations.getInstance().getDirectorySize(((File) object).getPath());
        return size;
    }

    @Override
    public List<Object> getFiles(Uri uri) {
        List files = new ArrayList();
        File file = GFile.fromPath(buildPath(uri));
        // Archive paths are listed by ActivityHelper. The inherited archivePath is used once and
        // then cleared, so the next listing does not reuse it.
        if (obbetra.filexpert.helper.ActivityHelper.isArchivePath(uri.toString())) {
            files = obbetra.filexpert.helper.ActivityHelper.listArchiveEntries(buildPath(uri), archivePath);
            archivePath = "";
        } else {
            File[] filelist;
            try {
                // A missing path, a plain file or an empty folder leaves the list empty.
                if ((file.exists() && file.isDirectory()) &&
                        (filelist = file.listFiles()).length > 0) {
                    if (settings == null) {
                        settings = SettingsStore.getInstance();
                    }
                    //是否需要显示隐藏文件
                    boolean shouldShowHide = settings.getBoolean("settingShowHide", false);
                    int length = filelist.length;
                    for (int i = 0; i < length; i++) {
                        File tempFile = filelist[i];
                        // With "settingShowHide" on, a name such as ".nomedia" is listed but
                        // ".FileExpert" never is. With it off, every name starting with a dot is
                        // left out.
                        if (shouldShowHide) {
                            //显示隐藏文件时只不显示.FileExpert
                            if (!tempFile.getName().equals(".FileExpert")) {
                                files.add(tempFile);
                            }
                        } else {
                            //以点开头的文件不显示
                            if (!tempFile.getName().startsWith(".")) {
                                files.add(tempFile);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are only logged, and any entries gathered before the failure are still
                // returned.
                e.printStackTrace();
            }
        }
        return files;
    }

    @Override
    public String buildPath(Uri uri) {
        // Cuts the authority prefix off by length. For example, ".../fileanalysis/sdcard/Download"
        // becomes "/sdcard/Download".
        int datalen = "content://obbetra.filexpertcore.contentprovider.fileanalysis".length();
        return uri.toString().substring(datalen);
    }

    @Override
    public Bundle getProviderCapList(String command, Bundle data) {
        Bundle result = new Bundle();
        result.putBoolean("isSupportStream", true);
        result.putBoolean("isDelayLoading", true);
        result.putBoolean("isSupportTab", true);
        result.putBoolean("isSupportSearch", true);
        return result;
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
                                            String[] selectionArgs, String sortOrder,
                                            ContentValues values, ActionType actionType) {
        SqlParameter result = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values,
                actionType);
        if (actionType == ActionType.QUERY) {
            // Listing selections are bound to the hash of the folder path. For example, "/sdcard"
            // binds String.valueOf("/sdcard".hashCode()). Other selections, and every action other
            // than query, pass through unchanged.
            if (selection.equals("parent") || selection.equals("refresh")) {
                String path = buildPath(uri);
                result.selection = selection + " = ?";
                result.selectionArgs = new String[]{String.valueOf(path.hashCode())};
                result.sortOrder = sortOrder;
                result.projection = getAllProjection(uri);
            } else if (selection.equals("_data")) {
                // A "_data" lookup is bound to the full path taken from the URI.
                result.selectionArgs = new String[]{buildPath(uri)};
                result.selection = selection + " = ?";
                result.sortOrder = sortOrder;
                result.projection = getAllProjection(uri);
            }
        }
        return result;
    }

    /** Every column of the analysis table, the folders' children_size too. */
    @Override
    public String[] getAllProjection(Uri uri) {
        return null;
    }

    @Override
    public int getContentProviderId() {
        return 22;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return "content://obbetra.filexpertcore.contentprovider.fileanalysis";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are ignored and report 0 rows changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The file itself is deleted through the local provider, and the cached analysis rows are
        // not touched here.
        return new FeContentProviderClient(providerContext, "obbetra.filexpertcore.contentprovider.local")
                .delete(FeContentProviderContractBase.buildLocalFileUri(buildPath(uri)), selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored, and no row URI is returned.
        return null;
    }

    @Override
    public String buildUri(String path) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
