/*
 * Presents one cloud-storage entry as a browsable file, backed by a RemoteFileDetail row in the
 * local history table. Each record links to its parent through etag, which holds the parent's
 * ownerName, while ownerEmail holds the category that decides how its children are listed.
 * listChildren returns cached rows when any exist for this parent; otherwise it fetches a list
 * from CloudClient or ServerApi, turns the JSON into records and stores them for the next call.
 * Opening the root path is where this class sets the shared accountId and the client token that
 * later requests and thumbnail cache paths use. A 403 reply clears the stored accounts through
 * clearSession.
 */
package obbetra.filexpert.model.implement.net.gcloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.PackageUtils;
import obbetra.filexpert.util2.ServerApi;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.dao.RemoteFileDetail;
import obbetra.filexpert.orm.dao.base.GCloudFileDao;
import obbetra.filexpert.orm.manager.DaoManager;

public class GCloudFile implements NetCountProvider {

    /**
     * Application context taken once in the static initializer; it is used for resources,
     * thumbnail decoding, package parsing and uploads.
     */
    private static final Context context;
    /**
     * Static, so every instance shares it; only createRootFolder assigns it, so it stays 0 until a
     * root with a stored account has been opened.
     */
    private static int accountId;

    static {
        context = FeApplication.getInstance();
    }

    /**
     * The single row behind this instance; nearly every getter reads a field of it, and copyTo
     * overwrites its ownerName and size after a successful upload.
     */
    private RemoteFileDetail detail;

    public GCloudFile(String path, int flag) {
        // Only the exact path "/" builds the root record; any other path is looked up by path or
        // synthesized from it.
        if ("/".equals(path)) {
            this.detail = createRootFolder();
        } else {
            this.detail = findOrCreateRecord(path);
        }
    }

    public GCloudFile(String id) {
        // Looks the row up by ownerName, which this class uses as the file or folder id; if no row
        // matches, get(0) on the empty list throws.
        this.detail = (RemoteFileDetail) DaoManager.getHistoryDao().queryBuilder().where(GCloudFileDao.Properties.OwnerName.eq(id)).list().get(0);
    }

    @Override
    public boolean canRead() {
        ArrayList<String> fileId = new ArrayList<>();
        fileId.add(this.detail.getOwnerName());
        // Picks a server call by the parent key in etag: sent and received transfers go through
        // ServerApi with a flag telling the two apart, and anything else goes through CloudClient
        // with the category in ownerEmail.
        switch (this.detail.getEtag()) {
            case "send":
                return ServerApi.deleteFiles(fileId, false, CloudClient.getToken());
            case "receive":
                return ServerApi.deleteFiles(fileId, true, CloudClient.getToken());
            default:
                return CloudClient.deleteFiles(this.detail.getOwnerEmail(), fileId);
        }
    }

    @Override
    public boolean renameTo2(String fileName) {
        return false;
    }

    @Override
    public boolean exists3() {
        // Existence means the local table has at least one row with this path; the server is not
        // asked.
        return DaoManager.getHistoryDao().queryBuilder().where(GCloudFileDao.Properties.Path.eq(this.detail.getPath())).count() > 0;
    }

    @Override
    public long getModifiedTime() {
        return this.detail.getModified();
    }

    @Override
    public long getSize2() {
        return this.detail.getSize();
    }

    @Override
    public Bitmap getThumbnail(boolean strict) {
        Bitmap bitmap = null;
        // The thumbnail source is the ThumbUrl value, which fillFileFromJson stores in the
        // description field.
        InputStream inputStream = CloudClient.openDownloadStream(this.detail.getDescription());
        if (inputStream != null) {
            // The cache file name is built from this path and the shared accountId, so the same
            // path under another account gets a different file.
            File file = FileUtils2.ensureFile(FileUtils.getThumbnailCachePath(this.detail.getPath(), 13824, accountId, ".jpg"));
            if (file != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = new BufferedOutputStream(new FileOutputStream(file));
                    FileUtils.copyStream(inputStream, outputStream, 0, null);
                    // The stream is closed before decoding so all buffered bytes are on disk;
                    // setting it to null keeps the finally block from closing it a second time.
                    outputStream.close();
                    outputStream = null;
                    // Any IOException leaves bitmap null, so callers get null both when the
                    // download cannot start and when the copy fails.
                    bitmap = ThumbnailLoader.decodeThumbnail(context, file.getPath(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    org.apache.commons.compress.utils.IOUtils.closeQuietly(outputStream);
                }
            }
            // The download stream is closed even when the cache file could not be created.
            org.apache.commons.compress.utils.IOUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    @Override
    public boolean isDirectory() {
        return this.detail.getIsFolder();
    }

    @Override
    public InputStream openInputStream() {
        // Reads from the Url value stored in sharedLink, the same link getRoot returns.
        return CloudClient.openDownloadStream(this.detail.getSharedLink());
    }

    @Override
    public int countChildren(boolean includeHidden) {
        return 2;
    }

    @Override
    public String getRoot() {
        return this.detail.getSharedLink();
    }

    @Override
    public String getName() {
        return this.detail.getName();
    }

    @Override
    public String[] getSegments() {
        return null;
    }

    @Override
    public String getMimeType() {
        return this.detail.getMimeType();
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    /**
     * Builds a top-level category folder under "/"; etag is this record's ownerName ("root" when
     * called from the root), and both ownerName and ownerEmail are the category, so listing the
     * folder later queries children whose etag equals that category. The id is null so the insert
     * assigns one.
     */
    private RemoteFileDetail newFolder(String titleName, String categoryName) {
        RemoteFileDetail folder = new RemoteFileDetail();
        folder.setId(null);
        folder.setPath("/".concat(titleName));
        folder.setName(titleName);
        folder.setIsFolder(true);
        folder.setMimeType("folder");
        folder.setSize(0L);
        folder.setModified(DateUtils.currentTimeMillis());
        folder.setEtag(this.detail.getOwnerName());
        folder.setOwnerName(categoryName);
        folder.setOwnerEmail(categoryName);
        return folder;
    }

    @Override
    public List listChildren(boolean includeHidden) {
        // children gathers the rows to insert into the table, while fileList gathers the wrappers
        // returned to the caller.
        List children = new ArrayList();
        List<RemoteFileDetail> recordList = DaoManager.getHistoryDao().queryBuilder().where(GCloudFileDao.Properties.Etag.eq(this.detail.getOwnerName())).list();
        List fileList = new ArrayList();
        // Any cached row for this parent wins, so a folder is fetched from the network only the
        // first time it is listed or after its rows are removed.
        if (recordList.size() > 0) {
            for (RemoteFileDetail detail : recordList) {
                fileList.add(new GCloudFile(detail));
            }
        } else {
            switch (this.detail.getOwnerEmail()) {
                case "root":
                    ArrayList categoryNames = CloudConstants.getCategories();
                    // Titles and categories are paired by index; the loop runs over the category
                    // count, so the string array needs at least that many entries.
                    String[] titleNames = context.getResources().getStringArray(R.array.p);
                    int categoryLength = categoryNames.size();
                    for (int i = 0; i < categoryLength; i++) {
                        RemoteFileDetail d = newFolder(titleNames[i], (String) categoryNames.get(i));
                        children.add(d);
                        fileList.add(new GCloudFile(d));
                    }
                    break;
                case "QuickSend":
                    addTransferFolders(this.detail.getOwnerName(), this.detail.getPath(), fileList, children);
                    break;
                case "send":
                    JSONObject textureStyle = ServerApi.fetchSentList(CloudClient.getToken());
                    if (textureStyle != null) {
                        // On a 403 the method returns before the insert below, so nothing from
                        // this response is cached and the list is empty.
                        if (handleForbidden(textureStyle)) {
                            return fileList;
                        }
                        JSONArray dataList = textureStyle.optJSONArray("List");
                        if (dataList != null) {
                            int dataLength = dataList.length();
                            for (int i = 0; i < dataLength; i++) {
                                RemoteFileDetail childDetail = fileFromJson(dataList.optJSONObject(i));
                                children.add(childDetail);
                                fileList.add(new GCloudFile(childDetail));
                            }
                            break;
                        }
                    }
                    break;
                case "receive":
                    JSONObject receiveFiles = ServerApi.fetchReceivedList(CloudClient.getToken());
                    if (receiveFiles != null) {
                        if (handleForbidden(receiveFiles)) {
                            return fileList;
                        }
                        JSONArray rList = receiveFiles.optJSONArray("List");
                        if (rList != null) {
                            int rListLen = rList.length();
                            for (int i = 0; i < rListLen; i++) {
                                RemoteFileDetail childDetail = fileFromJson(rList.optJSONObject(i));
                                children.add(childDetail);
                                fileList.add(new GCloudFile(childDetail));
                            }
                            break;
                        }
                    }
                    break;
                default:
                    JSONObject dataObject = CloudClient.listFiles(this.detail.getOwnerEmail());
                    if (dataObject != null) {
                        if (handleForbidden(dataObject)) {
                            return fileList;
                        }
                        // The folder whose path is "/" plus the jp string gets one entry per
                        // category section plus the transfer folders; every other category folder
                        // gets a flat file list.
                        if (this.detail.getPath().equals("/".concat(context.getString(R.string.jp)))) {
                            addFoldersFromJson(dataObject, fileList, children);
                            break;
                        }
                        addFilesFromJson(dataObject, this.detail.getOwnerEmail(), fileList, children);
                        break;
                    }
                    break;
            }
            // Runs after every switch branch that does not return early, including branches that
            // added nothing.
            DaoManager.getHistoryDao().insertAll(children);
        }
        return fileList;
    }

    /**
     * Reads the "Data" array of the given object; a null object or missing array adds nothing,
     * which lets addFoldersFromJson pass sections the reply does not contain.
     */
    private void addFilesFromJson(JSONObject rootJsonObject, String categoryName, List files, List children) {
        if (rootJsonObject != null) {
            RemoteFileDetail fileDetail;
            JSONArray dataList = rootJsonObject.optJSONArray("Data");
            if (dataList != null) {
                int dataListLen = dataList.length();
                for (int i = 0; i < dataListLen; i++) {
                    JSONObject dataObject = dataList.optJSONObject(i);
                    fileDetail = new RemoteFileDetail();
                    fillFileFromJson(dataObject, fileDetail, this.detail.getOwnerName(), this.detail.getPath(), categoryName);
                    files.add(new GCloudFile(fileDetail));
                    children.add(fileDetail);
                }
            }
        }
    }

    private void addFoldersFromJson(JSONObject rootJsonObject, List files, List children) {
        ArrayList categoryNames = CloudConstants.getCategories();
        int categoryNamesLength = categoryNames.size();
        // Starts at index 1, so the first category gets no section; each other category is read
        // from the lower-cased key, for example "App" from "app".
        for (int i = 1; i < categoryNamesLength; i++) {
            String key = (String) categoryNames.get(i);
            addFilesFromJson(rootJsonObject.optJSONObject(key.toLowerCase()), key, files, children);
        }
        addTransferFolders(this.detail.getOwnerName(), this.detail.getPath(), files, children);
    }

    /**
     * Always adds the "receive" folder and then the "send" folder, each under parentPath and with
     * etag set to the caller's key, so a later listing of either one reaches the matching case in
     * listChildren.
     */
    private void addTransferFolders(String etag, String parentPath, List files, List children) {
        RemoteFileDetail folder = newTransferFolder(etag, parentPath, "receive");
        children.add(folder);
        files.add(new GCloudFile(folder));
        folder = newTransferFolder(etag, parentPath, "send");
        children.add(folder);
        files.add(new GCloudFile(folder));
    }

    private RemoteFileDetail newTransferFolder(String etag, String parentPath, String categoryName) {
        RemoteFileDetail folder = new RemoteFileDetail();
        folder.setIsFolder(true);
        folder.setEtag(etag);
        folder.setName(categoryName);
        folder.setMimeType("folder");
        folder.setPath(FileUtils.appendSeparator(parentPath).concat(categoryName));
        folder.setOwnerEmail(categoryName);
        folder.setModified(DateUtils.currentTimeMillis());
        folder.setSize(0L);
        folder.setOwnerName(categoryName);
        return folder;
    }

    private void fillFileFromJson(JSONObject dataObject, RemoteFileDetail fileDetail, String etag, String parentPath, String categoryName) {
        fileDetail.setIsFolder(false);
        fileDetail.setEtag(etag);
        String fileName = dataObject.optString("Name");
        String packageName = dataObject.optString("Package");
        // A non-empty Package value marks an app, so a name such as "Game" becomes "Game.apk"
        // before the MIME type is derived from it.
        if (!TextUtils.isEmpty(packageName) && !fileName.endsWith(".apk")) {
            fileName = fileName.concat(".apk");
        }
        fileDetail.setName(fileName);
        fileDetail.setMimeType(FileUtils.getMimeType(fileName));
        fileDetail.setPath(FileUtils.appendSeparator(parentPath).concat(fileName));
        fileDetail.setOwnerEmail(categoryName);
        fileDetail.setModified(dataObject.optLong("Date"));
        fileDetail.setSize(dataObject.optLong("Size"));
        // The server Id becomes ownerName, the key children and deletions use.
        fileDetail.setOwnerName(dataObject.optString("Id"));
        fileDetail.setSharedLink(dataObject.optString("Url"));
        fileDetail.setDescription(dataObject.optString("ThumbUrl"));
        fileDetail.setPermissionLevel(dataObject.optInt("Status"));
        // For APKs, package name, version code and version name go into the previewUrl,
        // downloadUrl and thumbnailUrl fields; getProperties reads them back under their real
        // names.
        if (fileDetail.getMimeType().equals("application/vnd.android.package-archive") && packageName != null) {
            fileDetail.setPreviewUrl(packageName);
            fileDetail.setDownloadUrl(dataObject.optString("VersionCode"));
            fileDetail.setThumbnailUrl(dataObject.optString("VersionName"));
        }
    }

    // A "403" status means the session is no longer valid
    private boolean handleForbidden(JSONObject rootJsonObject) {
        if (rootJsonObject != null) {
            String sessionStatus = rootJsonObject.optString("Status");
            // Status is compared as text, so a numeric 403 in the JSON also matches; on a match
            // clearSession runs and the caller returns without caching.
            if (sessionStatus.equals("403")) {
                clearSession();
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the transfer-list format, whose keys (FileName, Mime, Fid) differ from the category
     * format, and files the result under this folder's path with this folder's ownerName as parent
     * key.
     */
    private RemoteFileDetail fileFromJson(JSONObject rootJsonObject) {
        RemoteFileDetail detail = new RemoteFileDetail();
        String fileName = rootJsonObject.optString("FileName");
        detail.setName(fileName);
        detail.setPath(FileUtils.appendSeparator(this.detail.getPath()).concat(fileName));
        detail.setIsFolder(false);
        detail.setEtag(this.detail.getOwnerName());
        detail.setMimeType(rootJsonObject.optString("Mime"));
        detail.setOwnerName(rootJsonObject.optString("Fid"));
        detail.setModified(rootJsonObject.optLong("Date"));
        detail.setSharedLink(rootJsonObject.optString("Url"));
        detail.setSize(rootJsonObject.optLong("Size"));
        return detail;
    }

    @Override
    public int countFolders(String path) {
        return 0;
    }

    @Override
    public int countFiles(String path) {
        return 0;
    }

    @Override
    public int copyTo(FileInfo descFile, ProgressListener progress) {
        PackageInfo packageInfo = null;
        ApplicationInfo applicationInfo = null;
        String fileName = this.detail.getName();
        // The category is chosen from the file name; a name that maps to no category ends the copy
        // with the generic failure code 2 before any request.
        String categoryName = CloudClient.getCategoryByMime(fileName);
        if (categoryName == null) {
            return 2;
        }
        if (categoryName.equals("App")) {
            // For the "App" category, package details are read from the local source file so
            // createFile can send them along.
            packageInfo = PackageUtils.getPackageArchiveInfo(context, descFile.getPath3());
            if (packageInfo != null) {
                applicationInfo = packageInfo.applicationInfo;
            }
        }
        JSONObject result = CloudClient.createFile(categoryName, fileName, descFile.getSize2(), packageInfo, applicationInfo, 0L);
        if (result == null) {
            return 2;
        }
        // createFile's status picks the result: 400 gives 7, 403 clears the session and gives 2,
        // any other non-200 status gives 2.
        switch (result.optInt("Status")) {
            case 400:
                return 7;
            case 403:
                clearSession();
                return 2;
            case 200:
                String fileId;
                try {
                    fileId = CloudClient.uploadFile(context, result, categoryName, applicationInfo, descFile, null, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
                // After the upload the new file id is confirmed with updateFile; only a "200"
                // reply updates this record and returns 1.
                result = CloudClient.updateFile(fileId, categoryName);
                if (result != null && result.optString("Status").equals("200")) {
                    this.detail.setOwnerName(fileId);
                    this.detail.setSize(descFile.getSize2());
                    return 1;
                }
                return 2;
            default:
                return 2;
        }
    }

    @Override
    public Bundle getProperties(String propertyName) {
        Bundle result = new Bundle();
        boolean hasPermission = true;
        boolean supportConvert = true;
        String categoryName;
        switch (propertyName) {
            case "operation_permission":
                categoryName = this.detail.getOwnerName();
                // The root and QuickSend records lose the third permission flag; folders lose the
                // first.
                if (categoryName.equals("root") || categoryName.equals("QuickSend")) {
                    hasPermission = false;
                }
                boolean hasFilePermission = true;
                if (this.detail.getIsFolder()) {
                    hasFilePermission = false;
                }
                result.putString(propertyName, PermissionUtils.buildPermission(hasFilePermission, true, hasPermission));
                break;
            case "parent_id":
                result.putString(propertyName, this.detail.getEtag());
                break;
            case "packageName":
                result.putString(propertyName, this.detail.getPreviewUrl());
                break;
            case "versionName":
                result.putString(propertyName, this.detail.getThumbnailUrl());
                break;
            case "versionCode":
                result.putString(propertyName, this.detail.getDownloadUrl());
                break;
            case "download_status":
                result.putInt(propertyName, this.detail.getPermissionLevel());
                break;
            case "Url":
                result.putString(propertyName, this.detail.getSharedLink());
                break;
            case "ThumbUrl":
                result.putString(propertyName, this.detail.getDescription());
                break;
            case "file_id":
                result.putString(propertyName, this.detail.getOwnerName());
                break;
            case "allow_convert_pdf":
                categoryName = this.detail.getEtag();
                // Entries whose parent key is Download, send or receive report that PDF conversion
                // is not allowed; all others report true.
                if (categoryName.equals("Download") || categoryName.equals("send") || categoryName.equals("receive")) {
                    supportConvert = false;
                }
                result.putBoolean(propertyName, supportConvert);
                break;
            case "is_download_forder":
                result.putBoolean(propertyName, this.detail.getEtag().equals("Download"));
                break;
            case "account_id":
                result.putInt(propertyName, accountId);
                break;
            case "is_gcloud_all_folder":
                categoryName = this.detail.getOwnerName();
                // True only for the record whose ownerName is "all".
                result.putBoolean(propertyName, categoryName.equals("all"));
                break;
            default:
                break;
        }
        return result;
    }

    public GCloudFile(RemoteFileDetail detail) {
        this.detail = detail;
    }

    public FileInfo fetchFile() {
        FileInfo fileInfo = null;
        // Queries task info by this record's id and logs the raw reply before converting it.
        JSONObject fileJsonObject = CloudClient.getTaskInfo(this.detail.getOwnerName());
        if (fileJsonObject != null) {
            Logger.json(fileJsonObject.toString());
            fileInfo = folderFromJson(fileJsonObject);
        }
        return fileInfo;
    }

    private FileInfo folderFromJson(JSONObject fileJsonObject) {
        int status = fileJsonObject.optInt("Status");
        // Any status below 400 is treated as success, including 0 when "Status" is absent.
        if (status < 400) {
            JSONObject dataObject = fileJsonObject.optJSONObject("Data");
            RemoteFileDetail fileInfo = new RemoteFileDetail();
            fileInfo.setId(null);
            String fileName = dataObject.optString("Name");
            fileInfo.setName(fileName);
            fileInfo.setMimeType(FileUtils.getMimeType(fileName));
            // The result is a sibling of this record: the parent of this path plus "/" and the
            // returned name, with this record's etag as parent key. It is not written to the
            // table.
            fileInfo.setPath(FileUtils.getParentPath(this.detail.getPath()).concat("/").concat(fileName));
            fileInfo.setIsFolder(true);
            fileInfo.setEtag(this.detail.getEtag());
            fileInfo.setModified(dataObject.optLong("Date"));
            fileInfo.setOwnerName(dataObject.optString("Id"));
            fileInfo.setSharedLink(dataObject.optString("Url"));
            fileInfo.setSize(dataObject.optLong("Size"));
            return new GCloudFile(fileInfo);
        }
        return null;
    }

    private RemoteFileDetail findOrCreateRecord(String filePath) {
        // unique() returns null when no row has this path, which is the case that builds a record
        // below.
        RemoteFileDetail fileDetail = (RemoteFileDetail) DaoManager.getHistoryDao().queryBuilder().where(GCloudFileDao.Properties.Path.eq(filePath)).unique();
        if (fileDetail == null) {
            fileDetail = new RemoteFileDetail();
            fileDetail.setIsFolder(false);
            fileDetail.setModified(DateUtils.currentTimeMillis());
            // A synthesized record has no server data: it is a zero-size file named after the last
            // path segment, whose own name doubles as its id and whose category comes from that
            // name.
            fileDetail.setMimeType(FileUtils.getMimeType(filePath));
            fileDetail.setName(FileUtils.getFileName(filePath));
            fileDetail.setPath(filePath);
            fileDetail.setSize(0L);
            fileDetail.setOwnerName(fileDetail.getName());
            fileDetail.setOwnerEmail(CloudClient.getCategoryByMime(fileDetail.getName()));
            fileDetail.setPermissionLevel(0);
            RemoteFileDetail parent = (RemoteFileDetail) DaoManager.getHistoryDao().queryBuilder().where(GCloudFileDao.Properties.Path.eq(FileUtils.getParentPath(filePath))).unique();
            // The parent key is taken from the row at the parent path when one exists, otherwise
            // it stays empty, so such a record is not found when its parent lists cached children.
            fileDetail.setEtag(parent != null ? parent.getOwnerName() : "");
        }
        return fileDetail;
    }

    @Override
    public NetFileSystem openFile(String fileId, ProgressListener listener) {
        return null;
    }

    @Override
    public String getPath3() {
        return this.detail.getPath();
    }

    /**
     * ownerName and ownerEmail are "root", which picks the root case in listChildren and denies
     * operations in getProperties. Each call stores the record again under id 0.
     */
    private RemoteFileDetail createRootFolder() {
        RemoteFileDetail rootFolder = new RemoteFileDetail();
        rootFolder.setId(0L);
        rootFolder.setIsFolder(true);
        rootFolder.setMimeType("folder");
        rootFolder.setPath("/");
        rootFolder.setName(DaoManager.getCacheDao().getAccountName());
        rootFolder.setEtag("");
        rootFolder.setOwnerName("root");
        rootFolder.setOwnerEmail("root");
        rootFolder.setSize(0L);
        rootFolder.setModified(DateUtils.currentTimeMillis());
        // the root row keeps id 0, so opening the root again replaces it
        DaoManager.getHistoryDao().insertOrReplace(rootFolder);
        List accountList = DaoManager.getCacheDao().queryBuilder().list();
        if (accountList != null && accountList.size() > 0) {
            // The most recently added account becomes the active one
            FolderMapping folder = (FolderMapping) accountList.get(accountList.size() - 1);
            // accountId is static, so this choice affects the thumbnail cache paths and the
            // account_id property of every instance.
            accountId = folder.getId().intValue();
            // Token set here is the one CloudClient and ServerApi requests read through getToken.
            CloudClient.setToken(folder.getRemoteId());
        }
        return rootFolder;
    }

    private void clearSession() {
        // Deleting every account row means the next root opening finds no account and leaves
        // accountId and the token as they were.
        CloudClient.setStorageType(11);
        DaoManager.getCacheDao().deleteAll();
    }
}
