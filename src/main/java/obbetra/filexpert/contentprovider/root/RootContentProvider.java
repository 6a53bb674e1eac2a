/*
 * Exposes files reached through a root-shell URI prefix as provider rows, turning each URI into a
 * filesystem path by stripping a fixed prefix. Listing runs `ls` through RootFile and follows a
 * link entry once before listing. Archive paths are routed to ActivityHelper's archive entries,
 * and zip or rar headers become rows in buildFileValues. Writes and deletes go through RootShell
 * and are then checked with java.io.File existence tests. URIs recorded while following a link are
 * kept in uriHistory, and isRootUri makes makeDir, the renames and the deletes refuse them.
 */
package obbetra.filexpert.contentprovider.root;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;


import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;


import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.dataprovider.local.RootFile;
import obbetra.filexpert.helper.ActivityHelper;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.data.db.table.DataTable;
import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.root.RootContentProviderContract;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.DialogUtils;

/**
 * Provider for file paths reached through the root URI prefix. Paths are made by stripping that
 * prefix, and archive paths are handed to ActivityHelper instead of RootFile.
 */
public class RootContentProvider extends LocalContentProvider {


    /**
     * URIs recorded by getFiles when a listed path is a link: the link's URI and the URI it
     * resolves to. It is created lazily, and entries are only ever added.
     */
    private ArrayList<Uri> uriHistory;

    @Override
    public boolean onCreate() {

        boolean ret = false;

        try {
            // dataTable is inherited; if building it throws, onCreate reports false.
            dataTable = new DataTable(super.getContext());
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    @Override
    public ContentValues getFileValues(Uri uri, Object targetFile, int parentId,boolean isRemoteView) {
        ContentValues value;
        // Archive URIs carry archive entries, not RootFile objects, so the RootFile cast below
        // is reached only for non-archive paths.
        if(ActivityHelper.isArchivePath(uri.toString())){
            value = buildFileValues(uri,targetFile,parentId,isRemoteView);
        }else{
            value = super.getFileValues(uri,targetFile,parentId,isRemoteView);
            // The non-archive branch casts targetFile to RootFile, so callers must pass RootFile
            // objects for plain paths.
            value.put("permission", ((RootFile)targetFile).getPerms());
        }

        return value;
    }

    /**
     * Builds a row from a zip4j header when the URI contains ".zip" anywhere, and from a unrar
     * header otherwise, so targetFile must match that archive type.
     */
    private ContentValues buildFileValues(Uri uri, Object targetFile, int parentId, boolean isRemoteView){

        ContentValues value = new ContentValues();

        if(uri.toString().contains(".zip")){
            // zip file
            net.lingala.zip4j.model.FileHeader zipEntry = (net.lingala.zip4j.model.FileHeader)targetFile;
            String fileName = zipEntry.getFileName();
            // Reduces the entry name to its last segment, dropping a trailing slash first:
            // "dir/sub/" becomes "dir/sub" and then "sub", while "dir/a.txt" becomes "a.txt".
            if(fileName.contains("/")){
                if(fileName.substring(fileName.length()-1).equals("/")){
                    fileName = fileName.substring(0,fileName.lastIndexOf("/"));
                    if(fileName.contains("/")){
                        fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                    }
                }else{
                    fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                }
            }

            if (zipEntry.isDirectory()) {
                value.put("mime_type", "vnd.android.document/directory");
            } else {
                value.put("mime_type", MimeUtils.getMimeTypeByName(fileName));
            }

            Uri selfUri;
            // In a remote view the row points at the entry itself (archive URI plus separator plus
            // the short name); otherwise it reuses the archive URI unchanged.
            if (isRemoteView) {
                selfUri = Uri.parse(DialogUtils.appendSeparator(uri.toString())+fileName);
            } else {
                selfUri = Uri.parse(uri.toString());
            }
            // -1 marks the child count as not computed, matching getChildrenCount.
            value.put("_count", -1);
            value.put("_data", buildPath(selfUri));
            value.put("date_modified", zipEntry.getLastModFileTime());
            value.put("_size", zipEntry.getUncompressedSize());
            value.put("is_file", !zipEntry.isDirectory());
            value.put("parent", parentId);
            // Directories are passed false, so they get a suffix computed as for a non-file.
            value.put("suffix", getFileSuffix(fileName,zipEntry.isDirectory() ? false : true));
            value.put("title", fileName);
        }else{
            // rar file
            de.innosystec.unrar.rarfile.FileHeader rarEntry =  (de.innosystec.unrar.rarfile.FileHeader)targetFile;
            String fileName ;
            // Unicode headers store the name in the wide-name field, and the plain string field is
            // used otherwise.
            if(rarEntry.isUnicode()){
                fileName = rarEntry.getFileNameW();
            }else{
                fileName = rarEntry.getFileNameString();
            }
            String title;
            // Keeps only the part after the last backslash: "docs\a.txt" gives the title "a.txt".
            // fileName is then set from that title with any "/" turned into "\".
            if(fileName.contains("\\")){
                title = fileName.substring(fileName.lastIndexOf("\\")+1);
                fileName = title.replace("/","\\");
            }else{
                title = fileName;
            }
            long time = rarEntry.getMTime().getTime();

            Uri selfUri;
            if (isRemoteView) {
                selfUri = Uri.parse(DialogUtils.appendSeparator(uri.toString())+fileName);
            } else {
                selfUri = Uri.parse(uri.toString());
            }

            if (rarEntry.isDirectory()) {
                value.put("mime_type", "vnd.android.document/directory");
            } else {
                value.put("mime_type", MimeUtils.getMimeTypeByName(title));
            }

            value.put("_count", -1);
            value.put("_data", buildPath(selfUri));
            value.put("date_modified", time);
            value.put("_size", rarEntry.getFullUnpackSize());
            value.put("is_file", !rarEntry.isDirectory());
            value.put("parent", parentId);
            value.put("suffix", getFileSuffix(title,rarEntry.isDirectory() ? false : true));
            value.put("title", title);
        }

        return value;
    }

    @Override
    public String getType(Uri uri) {
        return super.getType(uri);
    }

    @Override
    public List<Object> getFiles(Uri uri) {
        // isSdPath sets the shared RootContentProviderContract.ISSDPATH flag that is read on the
        // next line, so the two calls must stay in this order.
        RootContentProviderContract.isSdPath(buildPath(uri));
        if(RootContentProviderContract.ISSDPATH){
            refreshSdPathUi();
        }
        List rootAccessList = new ArrayList<>();
        // 校验路径
        String path = buildPath(uri);

        String[] arrayPath = RootFile.getLsResults(path);
        // A null ls result makes getFiles return null rather than an empty list.
        if(arrayPath == null){
            rootAccessList = null;
        }else{
            // 检测是否为链接
            if(!TextUtils.isEmpty(arrayPath[0])){
                // Reads the first character of the first ls line, the entry type in long format;
                // type 2 is handled as a link.
                int type = RootFile.getFileType(arrayPath[0].charAt(0));
                if(type == 2){
                    // 链接
                    if(uriHistory == null){
                        uriHistory = new ArrayList<>();
                    }
                    uriHistory.add(uri);
                    // The first ls line is split on runs of spaces, and its eighth field becomes
                    // the new path. That path is listed again, and both the original and the
                    // resolved URI are recorded so that isRootUri rejects writes on them.
                    String[] content = arrayPath[0].split("[ ]+");
                    path = content[7];
                    arrayPath = RootFile.getLsResults(path);
                    uri = Uri.parse(buildUri(path));
                    uriHistory.add(uri);
                }
            }


            if(ActivityHelper.isArchivePath(uri.toString())){
                // archivePath is inherited state consumed by this listing and cleared right after,
                // so each value applies to one archive listing only.
                rootAccessList = ActivityHelper.listArchiveEntries(buildPath(uri),archivePath);
                archivePath = "";
            }else{
                // 非归档文件
                if(arrayPath != null && arrayPath.length > 0){
                    if(!TextUtils.isEmpty(arrayPath[0])){
                        RootFile[] rootAccessFiles = RootFile.creatRootFilesFromLs(arrayPath,path);
                        if(rootAccessFiles != null){
                            // Unless "settingShowHide" is true (default false), entries whose name
                            // starts with "." are skipped; null entries from the ls parse are
                            // always skipped.
                            boolean showHided = SettingsStore.getInstance().getBoolean("settingShowHide",false);

                            for(int i = 0 ;i < rootAccessFiles.length;i++){
                                if(rootAccessFiles[i] != null){
                                    if(showHided){
                                        rootAccessList.add(rootAccessFiles[i]);
                                    }else{
                                        if(!rootAccessFiles[i].getName().startsWith(".")){
                                            rootAccessList.add(rootAccessFiles[i]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


        }
        return rootAccessList;
    }

    @Override
    public int getChildrenCount(Object object) {
        return -1 ;
    }

    @Override
    public Object getFile(Uri uri) {
        // Archive URIs give an archive entry and other URIs give a RootFile. The RootFile casts in
        // the getters below then only fit the second case.
        return ActivityHelper.isArchivePath(uri.toString()) ? ActivityHelper.getArchiveEntry(buildPath(uri)) : RootFile.creatRootFileFromPath(buildPath(uri));
    }

    @Override
    public String getFileName(Object object) {
        String fileName = ((RootFile)object).getName();
        // Names parsed from shell output may carry a newline, which is stripped here.
        return fileName.replace("\n","");
    }

    @Override
    public String getMimeType(Object object) {
        // The mime type is taken from a java.io.File built from the RootFile's path, so it is
        // decided in this process rather than through the shell.
        File file = new File(((RootFile)object).getPath());
        String mimeType = MimeUtils.getMimeType(file);
        return mimeType;
    }

    @Override
    public long getFileLength(Object object) {
        return ((RootFile)object).length();
    }

    @Override
    public boolean isFile(Object object) {

        // A row counts as a file whenever getMimeType does not give the directory mime type.
        return !getMimeType(object).equals("vnd.android.document/directory");
    }

    @Override
    public String hasPermission(Object object) {
        return ((RootFile)object).getPerms();
    }

    @Override
    public long getLastModifiedDate(Object object) {
        return ((RootFile)object).lastModified();
    }

    @Override
    public int makeDir(Uri parentUri, String dirName) {
        int ret = 0;
        // Refuses URIs recorded in uriHistory and null names, returning 0. Otherwise the child URI
        // is parent plus separator plus name, and mkdir's result maps to 1 or 0.
        if(!isRootUri(parentUri) && dirName != null){
            Uri newUri = Uri.parse(DialogUtils.appendSeparator(parentUri.toString()) + dirName);
            ret = RootFile.creatRootFileFromPath(buildPath(newUri)).mkdir() ? 1 : 0;
        }

        return ret;
    }

    @Override
    public int createNewFile(Uri parentUri, String fileName) {
        int ret = 0;
        if(fileName == null){
            ret = 0;
        }else{
            Uri newUri = Uri.parse(DialogUtils.appendSeparator(parentUri.toString()) + fileName);
            // Returns 1 only when RootShell reports that it created the file; a null name gives 0.
            ret = RootShell.createNewFile(new File(buildPath(newUri))) ? 1 : 0;
        }

        return ret;
    }

    @Override
    public int renameTo(String oldPath, Uri newUri) {
        int ret = 0;
        if(!isRootUri(newUri)){
            String newPath = buildPath(newUri);
            // Takes the directory of the URI's path: "/data/a.txt" gives "/data", and with oldPath
            // "b.txt" the second file is "/data/b.txt". The file at the URI's path is passed first
            // to renameFile.
            String dirPath = newPath.substring(0,newPath.lastIndexOf("/"));
            ret = RootShell.renameFile(new File(newPath), new File(dirPath+File.separator+oldPath)) ? 1 : 0;
            if(ret == 1){
                // A reported rename counts as 1 only if the URI's path no longer exists
                // afterwards.
                if(pathExists(newPath)){
                    ret = 0;
                }else{
                    ret = 1;
                }
            }
        }

        return ret;
    }

    @Override
    public int renameTo(Uri oldUri, Uri newUri) {
        int result = 0;
        try {
            if(!isRootUri(oldUri) && !isRootUri(newUri)){
                String oldFilePath = buildPath(oldUri);
                String newFilePath = buildPath(newUri);
                // Uses the same argument order as the other overload (newUri's path first), and
                // returns 0 if either URI is in uriHistory or anything throws.
                result = RootShell.renameFile(new File(newFilePath), new File(oldFilePath)) ? 1 : 0;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public int deleteTree(String sourcePath, int flag) {
        // The flag is ignored, and deletion always goes through deleteFiles.
        return deleteFiles(sourcePath);
    }

    @Override
    public int deleteFiles(String sourcePath) {
        int ret = 0;
        // Returns 1 only when RootShell.delFile reports success and the path is gone afterwards.
        if(!isRootUri(Uri.parse(buildUri(sourcePath)))){
            boolean deleteRet = RootShell.delFile(new File(sourcePath));
            if(deleteRet && !pathExists(sourcePath)){
                ret = 1;
            }
        }

        return ret;
    }

    @Override
    public boolean deleteSingleFile(String sourcePath, int deleteFileCount) {
        return deleteFile(sourcePath);
    }

    @Override
    public boolean deleteFile(String sourcePath) {
        boolean ret = false;
        if(!isRootUri(Uri.parse(buildUri(sourcePath)))){
            try{
                // delFile's own result is not used here; success is decided only by whether the
                // path still exists.
                RootShell.delFile(new File(sourcePath));
                if(!pathExists(sourcePath)){
                    ret = true;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public boolean isExist(Uri uri) {
        // The existence check uses java.io.File in this process, not RootShell.
        File file = new File(buildPath(uri));
        return file.exists();
    }

    public boolean pathExists(String filePath){
        File file = new File(filePath);
        return file.exists();
    }

    @Override
    public String getFileOwner(Object object) {

        return null;
    }

    @Override
    public String buildUri(String path) {
        if(path == null){
            return null;
        }
        // Appends the path directly: "/system" becomes the root prefix followed by "/system", and
        // buildPath reverses this.
        return "content://obbetra.filexpertcore.contentprovider.root/local/path"+path;
    }

    @Override
    public String buildPath(Uri uri) {
        if(uri == null){
            return null;
        }
        String baseUri = uri.toString();
        String path;
        // Accepts URIs from the local provider too, cutting the local prefix's length off the
        // front. Only root-prefixed URIs have newlines removed.
        if(baseUri.contains("content://obbetra.filexpertcore.contentprovider.local/local/path")){
            path = baseUri.substring("content://obbetra.filexpertcore.contentprovider.local/local/path".length());
        }else{
            path = baseUri.substring("content://obbetra.filexpertcore.contentprovider.root/local/path".length())
                    .replace("\n","");
        }

        return path;
    }

    @Override
    public Bundle getProviderCapList(String path, Bundle extra) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSupportStream",false);
        bundle.putBoolean("isDelayLoading",false);
        bundle.putBoolean("isSupportTab", true);
        bundle.putBoolean("isSupportSearch",false);
        return bundle;
    }

    @Override
    public int getContentProviderId() {
        // 6 is this provider's id in the shared numbering of content providers.
        return 6;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return "content://obbetra.filexpertcore.contentprovider.root/local/path";
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        Method declareMethod;
        try {
            // Dispatches by reflection to a method declared on this class itself, not inherited,
            // taking (String, Bundle). For example, call("getProviderCapList", path, extras)
            // reaches getProviderCapList.
            declareMethod = RootContentProvider.class.getDeclaredMethod(method,String.class,Bundle.class);
            if(declareMethod != null && Modifier.isPublic(declareMethod.getModifiers())
                    && Bundle.class.isAssignableFrom(declareMethod.getReturnType())){
                // Only public methods returning a Bundle are invoked. A missing method or a
                // throwing invocation is printed and falls through to super.call.
                return (Bundle)declareMethod.invoke(this,arg,extras);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return super.call(method, arg, extras);
    }

    @Override
    public Bundle getThumbRemoteView(String type, Bundle bundle){
        Bundle result = new Bundle();

        return result;

    }

    private void refreshSdPathUi(){

        final Object top = BaseActivity.getTopActivity();
        // Does nothing unless the top activity is the main screen; the footer refresh is posted to
        // that activity's UI thread.
        if(!(top instanceof FeMainActivityBase)){
            return;
        }
        final FeMainActivityBase main = (FeMainActivityBase)top;

        main.runOnUiThread(new RefreshSdPathRunnable(this,main));
    }

    private boolean isRootUri(Uri uri){
        if (uriHistory == null) {
            uriHistory = new ArrayList<>();
        }
        // True only for URIs recorded while following a link in getFiles.
        return uriHistory.contains(uri);
    }

    /** A root listing reached the SD card: the main screen's footer is rebuilt for the current list. */
    static class RefreshSdPathRunnable implements Runnable {
        private final RootContentProvider provider;
        private final FeMainActivityBase main;

        RefreshSdPathRunnable(RootContentProvider provider, FeMainActivityBase main) {
            this.provider = provider;
            this.main = main;
        }

        @Override
        public void run() {
            if (main.getCurrentFragment() != null) {
                main.updateFooter(main.getCurrentFragment());
            }
        }
    }
}
