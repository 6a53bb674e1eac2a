/*
 * Serves the safe box's files from SafeBoxManager's table rather than from the filesystem. query
 * first returns any cursor SafeBoxManager already has for the selection and this provider's id
 * (12). Otherwise sqlParameterProcess rewrites the keyword selection and the URI into a real SQL
 * clause and arguments, and the query runs on the manager. delete matches rows by the URI's path
 * in "_data", and insert passes values to the manager unchanged.
 */
package obbetra.filexpert.contentprovider.safebox;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpert.activity.safebox.SafeBoxManager;
import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpert.contentprovider.navigation.NavigationClock;
import obbetra.filexpertcore.activity.documentkey.DocumentKeys;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.contentprovider.safebox.SafeFileContentProviderContract;
import obbetra.filexpertcore.utils.CommonUtils;

public class SafeFileContentProvider extends LocalContentProvider {

    private SafeBoxManager safeBox;
    @Override
    public boolean onCreate() {
        safeBox = SafeBoxManager.getInstance();
        return true;
    }

    @Override
    public int getContentProviderId() {
        return 12;
    }

    @Override
    public String buildUri(String path) {
        return SafeFileContentProviderContract.buildLocalFilePath(path);
    }

    @Override
    public String buildPath(Uri uri) {
        return SafeFileContentProviderContract.buildLocalFilePath(uri);
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ContentValues values, ActionType type) {
        String where = "";
        SqlParameter sqlParameter = new SqlParameter(this,uri,projection,selection,selectionArgs,sortOrder,values,type);
        if("parent".equals(selection)
                || "refresh".equals(selection)){

            String column = buildPath(uri);
            // This default, "parent = ?" or "refresh = ?", is replaced in the recent and category
            // branches below.
            sqlParameter.selection = selection+" = ?";

            sqlParameter.sortOrder = sortOrder;
            sqlParameter.projection = getAllProjection(uri);

            // 最近修改
            if(uri.toString().contains("?navigationuri#other")){
                // The recent view keeps top-level rows (parent -1) modified after
                // NavigationClock's recent time; that time is joined into the SQL text, while only
                // the parent id is bound.
                sqlParameter.selection = "date_modified>'" + NavigationClock.getRecentTime() + "'"
                        +" and parent = ? ";
                sqlParameter.sortOrder = sortOrder;
                sqlParameter.projection = null;
                sqlParameter.selectionArgs = new String[]{String.valueOf(-1)};
            }else if(uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.safebox/safebox/document")){
                String mineType = CommonUtils.getMimeTypeList(DocumentKeys.DOCUMENT_TYPES);
                String[] minelist = mineType.split(",");
                sqlParameter.selectionArgs = minelist;
                int len = minelist.length;
                if(len > 0){
                    String where2 = "mime_type = ? ";
                    int i =1;
                    // Builds one "mime_type = ?" term per document type, joined with "or". Three
                    // types give three terms, matched one to one with the three selection
                    // arguments.
                    while(i<len){
                        where2+=" or mime_type = ? ";
                        i++;
                    }
                    sqlParameter.selection = where2;
                }
            }else{
                String parent = "";
                // Root rows are stored with parent -1. Gallery, music and video match by mime
                // substring instead, for example "%image%" against "mime_type like ?". Any other
                // folder matches children whose parent column holds the hashCode of the folder's
                // path.
                if(isRootUri(uri)){
                    parent = String.valueOf(-1);
                }else if(uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.safebox/safebox/gallery")||
                        uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.safebox/safebox/music")||
                        uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.safebox/safebox/video")){
                    where = "mime_type like ? ";
                    sqlParameter.selection = where;
                    if(uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.safebox/safebox/gallery")){
                        parent = "%image%";
                    }else if(uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.safebox/safebox/music")){
                        parent = "%audio%";
                    }else if(uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.safebox/safebox/video")){
                        parent = "%video%";
                    }
                }else{
                    parent = String.valueOf(column.hashCode());
                }

                sqlParameter.selectionArgs = new String[]{parent};
            }
        }else if("_data".equals(selection)) {
            sqlParameter.selectionArgs = new String[]{buildPath(uri)};
            sqlParameter.selection = selection+" = ?";
            sqlParameter.sortOrder = sortOrder;
            sqlParameter.projection = getAllProjection(uri);
        }

        return sqlParameter;
    }

    private boolean isRootUri(Uri uri) {
        return uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.safebox/safebox/root");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;

        // A cursor held by the manager for this selection and provider id is returned as is, and
        // no SQL is built.
        cursor = safeBox.findCursor(selection,getContentProviderId());

        if(cursor != null){
            return cursor;
        }

        SqlParameter parameter = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder,null,ActionType.QUERY);

        // Without a manager, query returns null.
        if (safeBox != null)
            cursor = safeBox.query(parameter.projection,parameter.selection,parameter.selectionArgs,parameter.sortOrder);

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection arguments are ignored: rows are deleted only by exact "_data" match on the
        // URI's path, and -1 means there is no manager.
        if(safeBox == null)return -1;
        String[] args = {buildPath(uri)};
        int rs = safeBox.delete("_data = ?",args);
        return rs;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if(safeBox == null) return null;
        // The URI is not used; the row is defined by the values alone, and null means there is no
        // manager.
        Uri rs = safeBox.insert(values);
        return rs;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return "content://obbetra.filexpertcore.contentprovider.safebox/safebox/path";
    }

}
