/*
 * Exposes a cloud file store through the app's network content-provider framework, using URIs of
 * the form FILE_SCHEME + "/<accountId>/<path>", optionally followed by "?fileId=<id>", which
 * getAccountId, buildPath and extractFileId split apart. Listings come from GCloudApi.listFolder,
 * or from QuickSendUtils for QuickSend and /all/send or /all/receive paths, and the load and fill
 * helpers turn that JSON into NetWorkFile entries. getFileValues maps those entries onto columns
 * of the local FileDataTable cache. Download, delete and thumbnail calls later read url, thumbUrl,
 * size, package and folder back from that cache and the token from AccountDatabase, so a file
 * needs a cached row before it can be fetched. Copy cancellation runs through the copyCancel map
 * that the receiver registered in onCreate updates.
 */
package obbetra.filexpert.contentprovider.gcloud;

import android.content.ContentValues;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valvolio.Gfile.GFileOutputStream;
import obbetra.filexpert.activity.quicksend.QuickSendUtils;
import obbetra.filexpert.data.gcloud.db.AccountDatabase;
import obbetra.filexpert.data.gcloud.db.FileDataTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.utils.DialogUtils;
import obbetra.filexpertcore.utils.MimeUtils;

public class GCloudContentProvider extends NetWorkContentProviderBase {
    /**
     * Only isVisibleStatus logs with this tag.
     */
    private static final String TAG = "OfflineDownload";
    /**
     * Path separator used by buildPath to find where the path starts after the account id, and by
     * deleteSiblingApkRecords to form "/App".
     */
    private final static String PROTO = "/";
    /**
     * Every URI handled here starts with this prefix followed by "/<accountId>", for example
     * FILE_SCHEME + "/1/App/a.apk"; getAccountId and buildPath depend on that layout.
     */
    public static final String FILE_SCHEME = "content://obbetra.filexpertcore.contentprovider.gcloud.file";
    /**
     * Holds the per-account tokens that download, upload and delete look up; created in initTable.
     */
    private AccountDatabase accountDatabase;

    /**
     * Sets the context before initTable and the receiver need it; any exception on the way makes
     * creation report false.
     */
    @Override
    public boolean onCreate() {
        try {
            context = super.getContext();
            initTable();
            registerCancelReceiver();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each store is created only when still null, so repeated calls keep the existing instances;
     * dataTable must be a FileDataTable because the query helpers below cast it.
     */
    @Override
    public void initTable() {
        if (dataTable == null) {
            dataTable = new FileDataTable(context);
        }
        if (accountDatabase == null) {
            accountDatabase = new AccountDatabase(context);
        }
    }

    /**
     * Always reports failure; uploads are done by the URI-based uploadFile overload further down.
     */
    @Override
    public boolean uploadFile(String path, InputStream is, long totalSize, int parentId) {
        return false;
    }

    /**
     * The path includes the account segment, e.g. "/1/Pic/a.jpg" becomes account 1 and cached path
     * "/Pic/a.jpg", whose stored url is opened; null is returned for a null path or when opening
     * throws.
     */
    @Override
    public InputStream getInputStream(String path) {
        InputStream is = null;
        if (path != null) {
            Uri uri = Uri.parse(buildUri(path));
            String url = getFileUrl(getAccountId(uri), buildPath(uri));
            try {
                is = GCloudApi.openStream(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    @Override
    public Bundle getFileInfo(String path) {
        return null;
    }

    /**
     * Dispatches provider calls by reflection to a method of this class named by the method
     * argument.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            Class<? extends GCloudContentProvider> clazz = GCloudContentProvider.class;
            Method callMethod;
            // getDeclaredMethod finds only methods declared in this class with exactly (String,
            // Bundle) parameters, such as getProviderCapList; any other name throws
            // NoSuchMethodException and ends in super.call.
            callMethod = clazz.getDeclaredMethod(method, String.class, Bundle.class);
            if (callMethod != null) {
                return (Bundle) callMethod.invoke(this, arg, extras);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        }
        // Also reached when the invoked method itself throws, since that arrives as
        // InvocationTargetException, so such failures fall back to the base handling.
        return super.call(method, arg, extras);
    }

    /**
     * Replaces the inherited copyCancel map on each create, so every cancel flag starts unset,
     * then listens for "copy_cancel" broadcasts with the base class receiver.
     */
    private void registerCancelReceiver() {
        copyCancel = new ArrayMap<Integer, Boolean>();

        NetWorkContentProviderBase.copyProcessCancelSignalReceiver receiver;
        receiver = new NetWorkContentProviderBase.copyProcessCancelSignalReceiver();
        IntentFilter localIntentFilter = new IntentFilter("copy_cancel");
        context.registerReceiver(receiver, localIntentFilter);
    }

    @Override
    public Bundle getProviderCapList(String path, Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSupportStream", true);
        bundle.putBoolean("isDelayLoading", true);
        bundle.putBoolean("isSupportTab", false);
        bundle.putBoolean("isSupportSearch", false);
        bundle.putInt("ui_type", 1);
        return bundle;
    }

    @Override
    public List<NetWorkFile> getFiles(Uri uri, String url) {
        List<NetWorkFile> list = new ArrayList<NetWorkFile>();
        if (url == null) {
            return null;
        } else {
            int id = getId(uri);
            String path = buildPath(uri);
            // Paths outside QuickSend and /all/send or /all/receive are cut back by parentPath
            // before listing, e.g. "/App/a.apk/b" becomes "/App".
            if (!path.contains(File.separator + "QuickSend") &&
                    !path.contains("/all/receive") && !path.contains("/all/send")) {
                path = parentPath(path);
            }
            try {
                // Trimming only shortens a path, so this test gives the same answer as the one
                // above; QuickSend-style paths reach loadQuickSendEntries untrimmed.
                if (!(path.contains(File.separator + "QuickSend") ||
                        path.contains("/all/receive") || path.contains("/all/send"))) {

                    JSONObject jResult = GCloudApi.listFolder(url, path);
                    if (jResult != null && jResult.optString("Status").equals("200")) {
                        // Tests the whole URI, not the trimmed path, so a URI naming an apk lists
                        // only the remote entries of that apk's package.
                        if (uri.toString().contains(".apk")) {
                            loadApkEntries(jResult, list, id, uri);
                        } else {
                            loadCategoryEntries(jResult, list, id, path);
                        }
                    } else if (jResult != null && path.equals(File.separator + "all")) {
                        loadAllCategories(jResult, list, id, path);
                    } else if (jResult == null) {
                        return null;
                    }
                } else {
                    loadQuickSendEntries(list, path, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return list;
    }

    @Override
    public NetWorkFile getFile(int id, Uri uri) {
        return new NetWorkFile();
    }

    @Override
    public Cursor getEmptyCursor() {
        return null;
    }

    /**
     * /ff/beh -> /ff
     */
    private String parentPath(String path) {
        // Removes up to two trailing segments: "/a/b/c" becomes "/a/b" and then "/a"; a single
        // segment such as "/Pic" stays as is.
        if (path.substring(1).contains("/")) {
            path = path.substring(0, path.lastIndexOf("/"));
            if (path.substring(1).contains("/")) {
                path = path.substring(0, path.lastIndexOf("/"));
            }
        }

        return path;
    }

    /**
     * Cuts at the last "?" only when "?fileId" is present: ".../1/App/a.apk?fileId=42" becomes
     * ".../1/App/a.apk"; other URIs are returned unchanged.
     */
    private Uri stripFileIdQuery(Uri uri) {
        if (uri.toString().contains("?fileId")) {
            return Uri.parse(uri.toString().substring(0, uri.toString().lastIndexOf("?")));
        }
        return uri;
    }

    /**
     * Labels the entries from index start to the end of the list, which is how each category block
     * in loadAllCategories gets its folder.
     */
    private void setFolderForFiles(
            List<NetWorkFile> f, String folder, int start) {
        int size = f.size();
        for (int i = start; i < size; i++) {
            NetWorkFile netWorkFile = f.get(i);
            netWorkFile.setFolder(folder);
        }
    }

    /**
     * Builds the "/all" view as the two QuickSend folders followed by one block per category, each
     * block labelled with its category folder.
     */
    private void loadAllCategories(JSONObject jResult,
                                   List<NetWorkFile> list,
                                   int id, String path) {
        // The send and receive folders take indexes 0 and 1, hence the first category block starts
        // at 2.
        addAllSendReceiveDirs(list, id);

        // Response keys are lower-case ("app", "pic", ...) while the folder labels keep the
        // capitalised form; a missing key yields null and that block stays empty.
        JSONObject jObj = jResult.optJSONObject("App".toLowerCase());
        int startPos = 2;
        // The path here is "/all", so the App size merging in loadCategoryEntries does not apply
        // and fillFileEntry sets folder "all", which setFolderForFiles then overwrites.
        loadCategoryEntries(jObj, list, id, path);
        setFolderForFiles(list, "App", startPos);

        // startPos is taken before each load so only the entries just added get relabelled.
        startPos = list.size();
        jObj = jResult.optJSONObject("Pic".toLowerCase());
        loadCategoryEntries(jObj, list, id, path);
        setFolderForFiles(list, "Pic", startPos);

        startPos = list.size();
        jObj = jResult.optJSONObject("Audio".toLowerCase());
        loadCategoryEntries(jObj, list, id, path);
        setFolderForFiles(list, "Audio", startPos);

        startPos = list.size();
        jObj = jResult.optJSONObject("Video".toLowerCase());
        loadCategoryEntries(jObj, list, id, path);
        setFolderForFiles(list, "Video", startPos);

        startPos = list.size();
        jObj = jResult.optJSONObject("Doc".toLowerCase());
        loadCategoryEntries(jObj, list, id, path);
        setFolderForFiles(list, "Doc", startPos);

        startPos = list.size();
        jObj = jResult.optJSONObject("Zip".toLowerCase());
        loadCategoryEntries(jObj, list, id, path);
        setFolderForFiles(list, "Zip", startPos);

        startPos = list.size();
        jObj = jResult.optJSONObject("QuickSend".toLowerCase());
        loadCategoryEntries(jObj, list, id, path);
        setFolderForFiles(list, "QuickSend", startPos);

        startPos = list.size();
        jObj = jResult.optJSONObject("Download".toLowerCase());
        loadCategoryEntries(jObj, list, id, path);
        setFolderForFiles(list, "Download", startPos);

    }

    /**
     * "/QuickSend" itself lists the send and receive folders; deeper paths list the stored
     * QuickSend records.
     */
    private void loadQuickSendEntries(
            List<NetWorkFile> list, String path, int id) {
        if (path.equals(File.separator + "QuickSend")) {
            addQuickSendDirs(list, id);
        } else {
            JSONArray qsArray;
            // "/QuickSend/send" and "/all/send" read the sent list; every other path, e.g.
            // "/QuickSend/receive" or "/all/receive", reads the received list.
            if (path.equals(File.separator + "QuickSend" + File.separator + "send") ||
                    path.equals("/all/send")) {
                qsArray = QuickSendUtils.getSentFiles(context);
            } else {
                qsArray = QuickSendUtils.getReceivedFiles(context);
            }
            // A null array adds nothing; otherwise each array element becomes one entry.
            if (qsArray != null) {
                int size = qsArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject json = qsArray.optJSONObject(i);
                    NetWorkFile netWorkFile = new NetWorkFile();
                    fillQuickSendFileEntry(json, netWorkFile, id, path);
                    list.add(netWorkFile);
                }
            }
        }
    }

    /**
     * Keeps only the remote entries whose Package matches the package recorded for this file by
     * the local provider.
     */
    private void loadApkEntries(JSONObject jResult,
                                List<NetWorkFile> list,
                                int parent, Uri uri) {
        JSONArray dataList = jResult.optJSONArray("Data");
        uri = stripFileIdQuery(uri);
        FeContentProviderClient client = new FeContentProviderClient(
                context, "obbetra.filexpertcore.contentprovider.local"
        );
        // Only the first row's package is used; when the local provider returns no rows, nothing
        // is added.
        Cursor cursor = client.query(uri, null, "_data", null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String packageName =
                    cursor.getString(cursor.getColumnIndex("package"));
            // The "Data" array must be present whenever the cursor has rows; matches keep their
            // own size and get paths under the apk path itself, with folder "App".
            int size = dataList.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = dataList.optJSONObject(i);
                NetWorkFile netWorkFile = new NetWorkFile();
                if (packageName.equals(json.optString("Package"))) {
                    netWorkFile.setSize(json.optLong("Size"));
                    fillFileEntry(json, netWorkFile, parent, buildPath(uri));
                    list.add(netWorkFile);
                }
            }
        }
        // Closes the cursor whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Adds one entry per "Data" element, with the package merging below for "/App" and a status
     * filter for the rest.
     */
    private void loadCategoryEntries(JSONObject jResult,
                                     List<NetWorkFile> list, int parent, String path) {
        if (jResult != null) {
            JSONArray dataList = jResult.optJSONArray("Data");
            int size = dataList.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = dataList.optJSONObject(i);
                NetWorkFile netWorkFile = new NetWorkFile();

                // consecutive entries of the same package are shown as one file with the summed size
                if (path.equals(File.separator + "App")) {
                    JSONObject jSub = dataList.optJSONObject(i);
                    long nextSize = jSub.optLong("Size");
                    // Sums sizes over the following rows while the package repeats; for packages
                    // [A, A, B] the first entry gets size(A0)+size(A1).
                    for (int i2 = i + 1; i2 < size; i2++) {
                        JSONObject jSub2 = dataList.optJSONObject(i2);
                        if (jSub.optString("Package").equals(jSub2.optString("Package"))) {
                            nextSize += jSub2.optLong("Size");
                        } else {
                            // Setting i to i2 - 1 lets the outer i++ resume at the first row with
                            // a different package, so merged rows are not listed again.
                            i = i2 - 1;
                            netWorkFile.setSize(nextSize);
                            nextSize = 0;
                            break;
                        }
                    }
                    // Handles a group ending at the last row: for [A, B, B], at i = 1 rows 1 and 2
                    // share a package, so one entry with size(B1)+size(B2) is added and the method
                    // returns without the status check.
                    if (i == size - 2) {
                        JSONObject jSub2 = dataList.optJSONObject(i);
                        JSONObject jSub3 = dataList.optJSONObject(i + 1);
                        if (jSub2.optString("Package").equals(jSub3.optString("Package"))) {
                            netWorkFile.setSize(nextSize);
                            fillFileEntry(json, netWorkFile, parent, path);
                            list.add(netWorkFile);
                            return;
                        }
                    }
                }

                // Entries are added only when Status is neither 0 nor 2, i.e. 1, any other value,
                // or missing.
                if (!isVisibleStatus(json)) {
                    fillFileEntry(json, netWorkFile, parent, path);
                    list.add(netWorkFile);
                }
            }
        }
    }

    /**
     * Adds "/all/send" then "/all/receive" as directory entries, the two slots loadAllCategories
     * reserves.
     */
    private void addAllSendReceiveDirs(List<NetWorkFile> list, int id) {
        NetWorkFile sendDir = new NetWorkFile();
        fillDirEntry(sendDir, "send", File.separator + "all", id);
        list.add(sendDir);
        NetWorkFile recvDir = new NetWorkFile();
        fillDirEntry(recvDir, "receive", File.separator + "all", id);
        list.add(recvDir);
    }

    /**
     * Adds "/QuickSend/send" then "/QuickSend/receive" as directory entries.
     */
    private void addQuickSendDirs(List<NetWorkFile> list, int id) {
        NetWorkFile sendDir = new NetWorkFile();
        fillDirEntry(sendDir, "send", File.separator + "QuickSend", id);
        list.add(sendDir);
        NetWorkFile recvDir = new NetWorkFile();
        fillDirEntry(recvDir, "receive", File.separator + "QuickSend", id);
        list.add(recvDir);
    }

    /**
     * Directory entries get size 0, count -1, fileId "0" and the current time as modified date,
     * because they have no remote record.
     */
    private void fillDirEntry(NetWorkFile netWorkFile, String title,
                              String parentPath, int id) {
        Date d = new Date();
        netWorkFile.setSuffix("dir");
        netWorkFile.setPath(DialogUtils.appendSeparator(parentPath) + title);
        netWorkFile.setFileName(title);
        netWorkFile.setSize(0);
        netWorkFile.setIsFile(0);
        netWorkFile.setCount(-1);
        netWorkFile.setModifiedDate(d.getTime());
        netWorkFile.setMime("vnd.android.document/directory");
        netWorkFile.setParent(id);
        netWorkFile.setFileId("0");
    }

    /**
     * Copies one remote JSON record into netWorkFile; the name is URL-decoded, so "a%20b.jpg"
     * becomes "a b.jpg".
     */
    private void fillFileEntry(
            JSONObject jObj, NetWorkFile netWorkFile, int parent, String path) {
        String title;
        try {
            title = URLDecoder.decode(jObj.optString("Name"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        String packageName = jObj.optString("Package");
        // The folder is the path without its leading slash, e.g. "/Pic" gives "Pic"; any path
        // containing ".apk" gives "App".
        String folder = path.substring(1, path.length());
        if (folder.contains(".apk")) {
            folder = "App";
        }
        // App handling applies when the path contains "App" anywhere or the record has a Package:
        // "Foo" becomes "Foo.apk", version and package are copied, and a size already set by
        // merging is kept.
        if (path.contains("App") || !TextUtils.isEmpty(packageName)) {
            if (!title.contains(".apk")) {
                title = title + ".apk";
            }
            netWorkFile.setVersionName(jObj.optString("VersionName"));
            netWorkFile.setVersionCode(jObj.optString("VersionCode"));
            netWorkFile.setPackge(jObj.optString("Package"));
            if (netWorkFile.getSize() < 1) {
                netWorkFile.setSize(jObj.optLong("Size"));
            }
        } else {
            // Non-app sizes are read with optInt, so the value is parsed as an int and then
            // widened.
            netWorkFile.setSize(jObj.optInt("Size"));
        }
        netWorkFile.setIsFile(1);
        netWorkFile.setCount(0);
        netWorkFile.setParent(parent);
        netWorkFile.setFileName(title);
        netWorkFile.setSuffix(MimeUtils.getSuffix(title));
        netWorkFile.setMime(MimeUtils.getMimeTypeByName(title));
        // Suffix and mime come from the final title, so an appended ".apk" affects both.
        netWorkFile.setPath(DialogUtils.appendSeparator(path) + title);
        netWorkFile.setFileId(jObj.optString("Id"));
        netWorkFile.setModifiedDate(jObj.optLong("Date"));
        netWorkFile.setUrl(jObj.optString("Url"));
        netWorkFile.setThumbUrl(jObj.optString("ThumbUrl"));
        netWorkFile.setDataSize(jObj.optInt("DataSize"));
        netWorkFile.setDataUrl(jObj.optString("DataUrl"));
        netWorkFile.setFolder(folder);
    }

    /**
     * Returns true for Status 0 and 2; 1, any other value and a missing Status (read as -1) give
     * false.
     */
    private boolean isVisibleStatus(JSONObject jObj) {
        int status = jObj.optInt("Status", -1);
        boolean result = true;
        Log.e(TAG, "status=" + status);
        switch (status) {
            case 0:
            case 2:
                break;
            case 1:
            default:
                result = false;
        }
        return result;
    }

    /**
     * QuickSend records supply their own "Mime" and "Fid" fields instead of a mime derived from
     * the name.
     */
    private void fillQuickSendFileEntry(
            JSONObject jObj, NetWorkFile netWorkFile, int parent, String path) {
        String title = jObj.optString("FileName");
        netWorkFile.setIsFile(1);
        netWorkFile.setCount(0);
        netWorkFile.setParent(parent);
        netWorkFile.setFileName(title);
        netWorkFile.setSuffix(MimeUtils.getSuffix(title));
        netWorkFile.setMime(jObj.optString("Mime"));
        netWorkFile.setPath(DialogUtils.appendSeparator(path) + title);
        netWorkFile.setFileId(jObj.optString("Fid"));
        netWorkFile.setModifiedDate(jObj.optLong("Date"));
        netWorkFile.setUrl(jObj.optString("Url"));
        netWorkFile.setSize(jObj.optLong("Size"));
    }

    /**
     * Streams the cached file, or its thumbnail when isThumb is set, into fos and reports progress
     * for copy id.
     */
    @Override
    public boolean downloadFile(Uri uri, String localFilePath,
                                GFileOutputStream fos, boolean isThumb, int id) {
        String path = buildPath(uri);
        int accountId = getAccountId(uri);
        String url;
        if (!isThumb) {
            url = getFileUrl(accountId, path);
        } else {
            url = getThumbUrl2(accountId, path);
        }

        // Both URLs come from the cached row; no row, or an account id below 1, gives a null url
        // and an immediate false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // getFileSize returns -1 when no cached row exists, so a download needs that row.
        if (getFileSize(accountId, path) < 0) {
            return false;
        }

        int len;
        byte[] buff = new byte[1024 * 4];
        InputStream is = null;
        try {
            is = GCloudApi.openStream(url);
            while (-1 != (len = is.read(buff))) {
                fos.write(buff, 0, len);
                // Progress is reported only for full downloads with a positive copy id.
                if (!isThumb) {
                    if (id > 0) {
                        FeContentProviderClient.updateCopyIntentData(len, id);
                    }
                }
                // The cancel flag for id is checked after every chunk; when it is set the output
                // is closed inside the loop, and if closing fails the flag is reset.
                if (getCopyCancel().get(id)) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        setCopyCancel(id, false);
                        e.printStackTrace();
                    }
                }
            }
            // The finally block still runs after this return; an IOException there makes the
            // method return false, since a return in finally replaces this one.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.flush();
                fos.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Uploads the local file under the last path segment as title, e.g. "/Pic/a.jpg" gives
     * "a.jpg", into the folder GCloudUploader.getFolder picks for it.
     */
    @Override
    public NetWorkFile uploadFile(String localPath, Uri uri,
                                  FileInputStream is, long totalSize, int id) {
        String path = buildPath(uri);
        String title = path.substring(path.lastIndexOf("/") + 1);
        String folder = GCloudUploader.getFolder(title);
        int accountId = getAccountId(uri);
        String token = getTokenForAccount(accountId);
        if (token == null) {
            return null;
        }
        GCloudUploader uploader;
        try {
            uploader = new GCloudUploader(getContext());
            // After a successful upload the entry is rebuilt from a fresh remote listing; a failed
            // upload or any exception gives null.
            if (uploader.upload(localPath, title, token, folder, id)) {
                NetWorkFile netWorkFile = new NetWorkFile();
                fillUploadedFile(uri, folder, token, title, netWorkFile);
                return netWorkFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the folder with the token and fills netWorkFile from the first record whose raw Name
     * equals title; when none matches, the entry stays unfilled.
     */
    private void fillUploadedFile(Uri uri, String folder,
                                  String token, String title,
                                  NetWorkFile netWorkFile) {
        int parent = getParentIdFromUri(uri.toString());
        try {
            JSONObject jResult = GCloudApi.listFolder(token, folder);
            if (jResult != null && jResult.optString("Status").equals("200")) {
                JSONArray array;
                array = jResult.optJSONArray("Data");
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (title.equals(json.optString("Name"))) {
                        fillFileEntry(json, netWorkFile, parent, folder);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int makeDir(Uri uri, String dirName) {
        return 1;
    }

    @Override
    public int renameTo(Uri curUri, Uri newName) {
        return 0;
    }

    @Override
    public int deleteFile(Uri uri) {
        return 0;
    }

    /**
     * Deletes remotely through deleteFiles, then removes the matching rows from the local cache.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String uriString;
        boolean isApk;
        String where = "";
        String[] params = null;
        // A first selection argument of "copyCover" returns 0 at once, before any remote or local
        // deletion.
        if ((selectionArgs != null) && (selectionArgs[0].equals("copyCover"))) {
            return 0;
        }
        uriString = uri.toString();
        isApk = false;
        // Results 0 and 2 return 0 with the cache untouched, results other than 0, 1 and 2 are
        // returned as they are, and only 1 leads to the local cleanup below.
        int deleteRet = deleteFiles(uri);
        int finalRet;
        switch (deleteRet) {
            case 0:
            case 2:
                return 0;
            case 1:
                // There are three URI shapes: two ".apk" parts, as for entries listed under an apk
                // path, match by fileId and _data; one ".apk" removes every row of that package;
                // anything else matches by fileId alone.
                if (uriString.contains(".apk")) {
                    String substr = uriString.substring(0, uriString.lastIndexOf(".apk"));
                    if (substr.contains(".apk")) {
                        where = "fileId = ? and _data = ?";
                        params = new String[]{extractFileId(uriString), buildPath(uri)};
                        isApk = true;
                    } else {
                        where = "package = ?";
                        String pkgName = getPackageName(getAccountId(uri), buildPath(uri));
                        params = new String[]{pkgName};
                    }
                } else {
                    where = "fileId = ?";
                    params = new String[]{extractFileId(uriString)};
                }
                finalRet = 0;
                // The sibling cleanup runs only for the two-".apk" shape and before that entry's
                // own row is removed.
                if (isApk) {
                    finalRet = deleteSiblingApkRecords(uri);
                }
                finalRet = finalRet + dataTable.delete(where, params);
                // The prefix fixes account 1, so only account 1's "/all" URIs keep the rows whose
                // parent is 2; all other URIs delete them.
                final String ALLSPECIALPATH = "content://obbetra.filexpertcore" +
                        ".contentprovider.gcloud.file/1/all";
                if (!uri.toString().startsWith(ALLSPECIALPATH)) {
                    params = new String[]{"2"};
                    where = "parent = ?";
                    finalRet = finalRet + dataTable.delete(where, params);
                }

                // When nothing was removed locally, control falls through to default, which
                // returns deleteRet, still 1 here.
                if (finalRet > 0) {
                    return 1;
                }
            default:
                return deleteRet;
        }
    }

    /**
     * Looks up the local file's package, counts cached rows of that package whose _data starts
     * with "/App", and deletes every row of the package only when that count is exactly 2; returns
     * the number of rows deleted, else 0.
     */
    private int deleteSiblingApkRecords(Uri uri) {
        int finalCount = 0;
        uri = stripFileIdQuery(uri);
        FeContentProviderClient client = new FeContentProviderClient(
                context, "obbetra.filexpertcore.contentprovider.local"
        );
        // The first cursor is closed and cleared before the cache query reuses the variable.
        Cursor cursor = client.query(uri, null, "_data", null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String packageName = cursor.getString(cursor.getColumnIndex("package"));
            cursor.close();
            cursor = null;
            String fileName = PROTO + "App";
            String[] projection = getAllProjection(uri);
            String selection = "package = ? ";
            String[] selectionArgs = new String[]{packageName};
            cursor = dataTable.query(projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                int inAppFolderCount = 0;
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    if (data.startsWith(fileName)) {
                        inAppFolderCount++;
                    }
                    cursor.moveToNext();
                }
                if (inAppFolderCount == 2) {
                    String where = "package = ?";
                    selectionArgs = new String[]{packageName};
                    finalCount = finalCount + dataTable.delete(where, selectionArgs);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return finalCount;
    }

    /**
     * Gathers the remote file ids for uri and deletes them; returns 0 when an id, the token or a
     * JSON step fails.
     */
    @Override
    public int deleteFiles(Uri uri) {
        int accountId = getAccountId(uri);
        final ArrayList<String> fileIdList = new ArrayList<>();
        String uriString = uri.toString();
        // For a single ".apk" part, all fileIds of cached rows with the same file name are
        // deleted; the other shapes need a "?fileId=" suffix or return 0.
        if (uriString.contains(".apk")) {
            String subStr = uriString.substring(0, uriString.lastIndexOf(".apk"));
            if (subStr.contains(".apk")) {
                String fileId = extractFileId(uri.toString());
                if (fileId == null) {
                    return 0;
                }
                fileIdList.add(fileId);
            } else {
                ArrayList<String> fileIdList1 = collectFileIds(accountId, uri);
                if (fileIdList1 == null) {
                    return 0;
                }
                fileIdList.addAll(fileIdList1);
            }
        } else {
            String fileId = extractFileId(uri.toString());
            if (fileId == null) {
                return 0;
            }
            fileIdList.add(fileId);
        }

        // The folder comes from the cached row for this path and is null when there is none.
        String folder = getFolderName(getAccountId(uri), buildPath(uri));
        String token = getTokenForAccount(accountId);
        if (token == null) {
            return 0;
        }

        try {
            // QuickSend-style URIs are deleted through QuickSendUtils, with "receive" in the URI
            // choosing the received list; true maps to 1, false to 0.
            if (!TextUtils.isEmpty(uriString) && (
                    uriString.toLowerCase().contains("quicksend") ||
                            uriString.toLowerCase().contains("all/send") ||
                            uriString.toLowerCase().contains("all/receive")
            )) {
                if (QuickSendUtils.deleteFiles(fileIdList,
                        uriString.toLowerCase().contains("receive"))) {
                    return 1;
                }
                return 0;
            }
            // Other URIs return the GCloudApi result, which delete treats as success only when it
            // is 1.
            return GCloudApi.deleteFiles(token, fileIdList, folder);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String buildUri(String path) {
        if (path == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(FILE_SCHEME).append(path);
        return sb.toString();
    }

    @Override
    public String buildPath(Uri uri) {
        String path;
        if (uri == null) {
            path = null;
        } else {
            String s = uri.toString();
            if (s.contains("?fileId")) {
                s = s.substring(0, s.lastIndexOf("?"));
            }
            // The search starts just past FILE_SCHEME + "/", so the first slash found ends the
            // account id; a URI without a slash after the id makes substring throw.
            path = s.substring(s.indexOf(PROTO, (FILE_SCHEME + PROTO).length()));
        }
        return path;
    }

    @Override
    public int getId(Uri uri) {
        uri = stripFileIdQuery(uri);
        String path = buildPath(uri);
        int accountId = getAccountId(uri);
        String selection = MediaStore.Files.FileColumns.DATA + " = ? and "
                + "accountId" + " = ? ";
        String[] selectionArgs = new String[]{path, String.valueOf(accountId)};
        Cursor cursor = dataTable.query(null, selection, selectionArgs, null);
        int id;

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        } else {
            id = -2;
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    @Override
    public int getAccountId(Uri uri) {
        String unique = "content://obbetra.filexpertcore.contentprovider.gcloud.file/";

        String rest = uri.toString().substring(unique.length());
        int index = rest.indexOf("/");
        String idText = rest.substring(0, index);
        return Integer.decode(idText);
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return FILE_SCHEME;
    }

    @Override
    public String getCloudToken(int accountId) {
        Cursor cursor = accountDatabase.queryAccount(accountId);
        String token = null;
        if (cursor != null && cursor.moveToFirst()) {
            token = cursor.getString(
                    cursor.getColumnIndex("token")
            );
        }
        if (cursor != null) {
            cursor.close();
        }
        return token;
    }

    @Override
    public int getContentProviderId() {
        return 4103;
    }

    @Override
    public NetWorkFile copyFile(Uri desFileName, Uri srcFileName) {
        return null;
    }

    @Override
    public String[] getAllProjection(Uri uri) {
        return new String[]{"*", "'" + getUriPrefix(uri) + File.separator +
                getAccountId(uri) + "'" +
                " || " + MediaStore.Files.FileColumns.DATA +
                " || '?fileId=' || fileId as uri"};
    }

    @Override
    public ContentValues getFileValues(Uri uri,
                                       Object object, int parent,
                                       boolean isInsertEmptyCursor) {
        ContentValues values = new ContentValues();
        values.put("_count", -1);
        values.put("_data", ((NetWorkFile) object).getPath());
        values.put("date_modified", ((NetWorkFile) object).getModifiedDate());
        values.put(MediaStore.Files.FileColumns.SIZE, ((NetWorkFile) object).getSize());
        values.put("is_file", ((NetWorkFile) object).getIsFile());
        values.put("mime_type", ((NetWorkFile) object).getMime());
        values.put("parent", parent);
        values.put("title", ((NetWorkFile) object).getFileName());
        values.put("suffix", ((NetWorkFile) object).getSuffix());
        values.put("accountId", getAccountId(uri));
        values.put("fileId", ((NetWorkFile) object).getFileId());
        values.put("url", ((NetWorkFile) object).getUrl());
        values.put("versionName", ((NetWorkFile) object).getVersionName());
        values.put("versionCode", ((NetWorkFile) object).getVersionCode());
        values.put("thumbUrl", ((NetWorkFile) object).getThumbUrl());
        values.put("package", ((NetWorkFile) object).getPackge());
        values.put("dataSize", ((NetWorkFile) object).getDataSize());
        values.put("dataUrl", ((NetWorkFile) object).getDataUrl());
        values.put("folder", ((NetWorkFile) object).getFolder());
        return values;
    }

    /**
     * Returns everything after the last "?fileId=", e.g. "...a.jpg?fileId=42" gives "42", or null
     * when the marker is absent.
     */
    private String extractFileId(String uri) {
        String fileId;
        int index = uri.lastIndexOf("?fileId=");
        if (index < 0) {
            return null;
        }
        fileId = uri.substring(index + "?fileId=".length());
        return fileId;
    }

    /**
     * Collects the distinct fileIds of cached rows whose name equals the URI's last segment; the
     * HashSet drops duplicates and does not keep row order.
     */
    private ArrayList<String> collectFileIds(int accountId, Uri uri) {
        // Gives null for an account id below 1, a null uri, a missing token or no matching rows,
        // which deleteFiles turns into 0.
        if (accountId < 1 || uri == null) return null;
        if (getTokenForAccount(accountId) == null) {
            return null;
        }
        HashSet<String> set = new HashSet<>();
        ArrayList<String> fileIds = new ArrayList<>();
        String path = buildPath(uri);
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        Cursor cursor = ((FileDataTable) dataTable).queryByName(accountId, fileName);
        if (cursor != null && cursor.getCount() > 0) {
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                set.add(cursor.getString(cursor.getColumnIndex(
                        "fileId"))
                );
                cursor.moveToNext();
            }
            cursor.close();
            fileIds.addAll(set);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        return fileIds;
    }

    /**
     * Returns null for account ids below 1 or when no account row exists.
     */
    private String getTokenForAccount(int accountId) {
        String token = null;
        if (accountId >= 1) {
            Cursor cursor = accountDatabase.queryAccount(accountId);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                token = cursor.getString(
                        cursor.getColumnIndex("token")
                );
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return token;
    }

    /**
     * Reads the url of the first cached row for this account and path, or null when there is no
     * row.
     */
    private String getFileUrl(int accountId, String path) {
        String url = null;
        if (accountId < 1) {
            return null;
        }
        Cursor cursor = ((FileDataTable) dataTable).queryFile(accountId, path);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            url = cursor.getString(
                    cursor.getColumnIndex("url"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return url;
    }

    /**
     * Same lookup as getFileUrl, but reads the thumbUrl column used for thumbnail downloads.
     */
    private String getThumbUrl2(int accountId, String path) {
        String url = null;
        if (accountId < 1) {
            return null;
        }
        Cursor cursor = ((FileDataTable) dataTable).queryFile(accountId, path);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            url = cursor.getString(cursor.getColumnIndex("thumbUrl"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return url;
    }

    /**
     * Returns -1 when the account id is below 1 or no row exists, which downloadFile treats as
     * failure.
     */
    private long getFileSize(int accountId, String path) {
        long size = -1;
        if (accountId < 1) {
            return size;
        }
        Cursor cursor = ((FileDataTable) dataTable).queryFile(accountId, path);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
        }
        if (cursor != null) {
            cursor.close();
        }
        return size;
    }

    /**
     * Reads the package of the cached row, which delete uses to remove every row of that app.
     */
    private String getPackageName(int accountId, String path) {
        String packageName = null;
        if (accountId < 1) {
            return null;
        }
        Cursor cursor = ((FileDataTable) dataTable).queryFile(accountId, path);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            packageName = cursor.getString(cursor.getColumnIndex(
                    "package"
            ));
        }
        if (cursor != null) {
            cursor.close();
        }
        return packageName;
    }

    /**
     * Reads the folder column that deleteFiles passes to GCloudApi.deleteFiles.
     */
    private String getFolderName(int accountId, String path) {
        String folder = null;
        if (accountId < 1) {
            return null;
        }
        Cursor cursor = ((FileDataTable) dataTable).queryFile(accountId, path);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            folder = cursor.getString(cursor.getColumnIndex(
                    "folder"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return folder;
    }
}
