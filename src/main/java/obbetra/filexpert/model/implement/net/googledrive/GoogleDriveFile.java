/*
 * Represents one Google Drive item for the file browser, backed by a cached BoxFolder row in the
 * video DAO table. In these rows parentId holds the item's own Drive id, etag holds its parent
 * folder's Drive id, and path is a display path built from names. Listing, upload, copy, create,
 * rename, move, delete and download go through GoogleDriveApi, keyed by the account id. After a
 * remote call succeeds the entry is updated in memory; listing and creation also write rows to the
 * cache. Opening "/" is where the account's tokens are passed to GoogleDriveApi.setAccount.
 */
package obbetra.filexpert.model.implement.net.googledrive;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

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
import obbetra.filexpert.base.util.CacheFileUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.BoxFolder;
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.dao.base.GoogleDriveAccountDao;
import obbetra.filexpert.orm.dao.base.GoogleDriveFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.MetaQuery;
import obbetra.filexpert.util.PermissionUtils;

public class GoogleDriveFile implements NetCountProvider {
    /**
     * Application context, used only to decode thumbnails.
     */
    private static final Context context = FeApplication.getInstance();
    /**
     * The cached row behind this item; the other methods read it and update it in place.
     */
    private BoxFolder entry;

    public GoogleDriveFile(String path, int accountId) {
        // The path "/" always builds a fresh root row; any other path is taken from the cache or
        // built unsaved.
        this.entry = "/".equals(path) ? createRootEntry(accountId) : findOrCreateEntry(path, accountId);
    }

    public GoogleDriveFile(String fileId) {
        // Loads the row whose id property equals fileId; if none matches, entry stays null.
        this.entry = (BoxFolder) DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(fileId)).unique();
    }

    public GoogleDriveFile(BoxFolder boxFolder) {
        this.entry = boxFolder;
    }

    // Registers the account's tokens and stores the virtual root entry
    private BoxFolder createRootEntry(int accountId) {
        // The account row must exist. Its refreshToken field holds the access token and tokenType
        // the refresh token, which is the order DropboxToken takes here.
        OAuthCredential oAuthCredential = (OAuthCredential) DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.id.eq(Integer.valueOf(accountId))).unique();
        GoogleDriveApi.setAccount(accountId, new DropboxToken(oAuthCredential.getRefreshToken(), oAuthCredential.getTokenType()));
        BoxFolder boxFolder = new BoxFolder();
        // Row id 0 and parentId "root" mark the root, and insertOrReplace rewrites the row with id
        // 0 each time a root is opened.
        boxFolder.setId(Long.valueOf(0));
        boxFolder.setParentId("root");
        boxFolder.setAccountId(Integer.valueOf(accountId));
        boxFolder.setIsFolder(Boolean.valueOf(true));
        boxFolder.setMimeType("folder");
        boxFolder.setName(oAuthCredential.getAccessToken());
        boxFolder.setPath("/");
        boxFolder.setEtag("");
        boxFolder.setSize(Long.valueOf(0));
        boxFolder.setLastModified(Long.valueOf(DateUtils.currentTimeMillis()));
        DaoManager.getVideoDao().insertOrReplace(boxFolder);
        return boxFolder;
    }

    private BoxFolder findOrCreateEntry(String path, int accountId) {
        // A cached row with the same path and account is reused as it is; when several match, the
        // first is taken.
        List list = DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.path.eq(path), GoogleDriveFileDao.Properties.accountId.eq(Integer.valueOf(accountId))).list();
        if (list != null && list.size() >= 1) {
            return (BoxFolder) list.get(0);
        }
        // Otherwise a new unsaved file row is built with size 0, and with its name and mime type
        // taken from the path.
        BoxFolder boxFolder = new BoxFolder();
        boxFolder.setAccountId(Integer.valueOf(accountId));
        boxFolder.setIsFolder(Boolean.valueOf(false));
        boxFolder.setLastModified(Long.valueOf(DateUtils.currentTimeMillis()));
        boxFolder.setMimeType(FileUtils.getMimeType(path));
        boxFolder.setName(FileUtils.getFileName(path));
        boxFolder.setPath(path);
        boxFolder.setSize(Long.valueOf(0));
        String parentPath = FileUtils.getParentPath(path);
        MetaQuery videoDao = DaoManager.getVideoDao();
        // The parent is looked up by path; a path that does not start with "/" is "<parent's Drive
        // id>/<name>" (SingleFileTask's move target, as SugarsyncFile reads it), whose parent is
        // looked up by Drive id and whose path is built under the parent's. The parent's Drive id
        // becomes this entry's parent id, or "root" when not cached.
        boolean byId = !path.startsWith("/");
        BoxFolder parent = (BoxFolder) videoDao.createQueryBuilder().where(byId ? GoogleDriveFileDao.Properties.id.eq(parentPath) : GoogleDriveFileDao.Properties.path.eq(parentPath)).unique();
        String parentDriveId = "root";
        if (parent != null) {
            parentDriveId = parent.getParentId();
            if (byId) {
                boxFolder.setPath(FileUtils.withTrailingSlash(parent.getPath()).concat(boxFolder.getName()));
            }
        }
        boxFolder.setEtag(parentDriveId);
        return boxFolder;
    }

    private void fillEntry(JSONObject json, BoxFolder boxFolder, String parentPath, String parentId, int accountId) {
        String optString = json.optString("mimeType");
        // Drive folders are recognised by their mime type and stored with the plain value
        // "folder", the same value the root uses.
        boolean isFolder = "application/vnd.google-apps.folder".equals(optString);
        if (isFolder) {
            boxFolder.setMimeType("folder");
            boxFolder.setSize(Long.valueOf(0));
        } else {
            boxFolder.setMimeType(optString);
            boxFolder.setSize(Long.valueOf(json.optLong("size")));
        }
        optString = json.optString("name");
        boxFolder.setName(optString);
        // The path is the parent path joined to the Drive name, e.g. "/docs" and "a.txt" give
        // "/docs/a.txt".
        boxFolder.setPath(FileUtils.withTrailingSlash(parentPath).concat(optString));
        boxFolder.setIsFolder(Boolean.valueOf(isFolder));
        // Size is set again from the JSON for every item, so a folder gets Drive's size value, or
        // 0 when the field is absent.
        boxFolder.setSize(Long.valueOf(json.optLong("size")));
        // The item's Drive id goes into parentId and the parent's Drive id into etag.
        boxFolder.setParentId(json.optString("id"));
        boxFolder.setEtag(parentId);
        boxFolder.setAccountId(Integer.valueOf(accountId));
        // The modified time is parsed with the given pattern; DateUtils.parseTimeOrNow supplies
        // the fallback.
        boxFolder.setLastModified(Long.valueOf(DateUtils.parseTimeOrNow(json.optString("modifiedTime"), "yyyy-MM-dd'T'HH:mm:ss")));
    }

    @Override
    public int copyTo(FileInfo fileInfo, ProgressListener progressListener) {
        // Uploads the source stream under this entry's name into the folder whose Drive id is in
        // etag. A result of 1 means success, as in the other methods here that return 1 or 2. Only
        // then is the size recorded, and the entry is not saved.
        int upload = GoogleDriveApi.upload(this.entry.getName(), fileInfo.getSize2(), fileInfo.getMimeType(), this.entry.getAccountId().intValue(), this.entry.getEtag(), fileInfo.openInputStream(), progressListener);
        if (upload == 1) {
            this.entry.setSize(Long.valueOf(fileInfo.getSize2()));
        }
        return upload;
    }

    @Override
    public Bitmap getThumbnail(boolean z) {
        Bitmap bitmap = null;
        // The thumbnail is requested by Drive id; a null stream gives a null bitmap.
        InputStream thumbnail = GoogleDriveApi.getThumbnail(this.entry.getParentId(), this.entry.getAccountId().intValue());
        if (thumbnail != null) {
            // The stream is copied to a cache file named from the path, the provider and the
            // account with a .jpg suffix, and then decoded from that file; a copy error is printed
            // and decoding is still tried.
            File openCacheFile = CacheFileUtils.openCacheFile(FileUtils.buildCachePath(this.entry.getPath(), PermissionUtils.GDRIVE, this.entry.getAccountId().intValue(), ".jpg"));
            if (openCacheFile != null) {
                try {
                    FileUtils.copyStream(thumbnail, new BufferedOutputStream(new FileOutputStream(openCacheFile)), 0, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap = ThumbnailLoader.loadBitmap(context, openCacheFile.getPath(), 1);
            } else {
                // Without a cache file the stream is closed and the result is null.
                try {
                    thumbnail.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    public Bundle getProperties(String key) {
        Bundle bundle = new Bundle();
        // Unknown keys give an empty bundle. parent_id and file_id expose etag and parentId, which
        // traverseParallel reads back into a new row.
        switch (key) {
            case "operation_permission":
                bundle.putString(key, "111");
                break;
            case "parent_id":
                bundle.putString(key, this.entry.getEtag());
                break;
            case "file_id":
                bundle.putString(key, this.entry.getParentId());
                break;
            case "account_id":
                bundle.putInt(key, this.entry.getAccountId().intValue());
                break;
            default:
                break;
        }
        return bundle;
    }

    @Override
    public String getName() {
        return this.entry.getName();
    }

    @Override
    public String getPath3() {
        return this.entry.getPath();
    }

    @Override
    public NetFileSystem openFile(String targetParentId, ProgressListener progressListener) {
        // targetParentId goes to the copy call and is stored as the copy's parent id. The result is null if
        // the call fails, and the copy is not cached.
        JSONObject copied = GoogleDriveApi.copyFile(this.entry.getParentId(), targetParentId, this.entry.getAccountId().intValue());
        GoogleDriveFile googleDriveFile = null;
        if (copied != null) {
            BoxFolder boxFolder = new BoxFolder();
            // The copy takes this item's parent path, so it is placed beside this item under the
            // name Drive returns.
            fillEntry(copied, boxFolder, FileUtils.getParentPath(this.entry.getPath()), targetParentId, this.entry.getAccountId().intValue());
            googleDriveFile = new GoogleDriveFile(boxFolder);
        }
        return googleDriveFile;
    }

    @Override
    public List listChildren(boolean z) {
        // A row's etag holds its parent's Drive id (see fillEntry), so the children are the rows
        // whose etag is this entry's own id.
        List list = DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.parentId.eq(this.entry.getParentId()), GoogleDriveFileDao.Properties.accountId.eq(this.entry.getAccountId())).list();
        List arrayList = new ArrayList();
        int i = 0;
        if (list.size() > 0) {
            int size = list.size();
            while (i < size) {
                arrayList.add(new GoogleDriveFile((BoxFolder) list.get(i)));
                i++;
            }
        } else {
            // Nothing cached yet: fetch the listing remotely and cache it
            JSONObject listFiles = GoogleDriveApi.listFiles("/".equals(this.entry.getPath()) ? "root" : this.entry.getParentId(), this.entry.getAccountId().intValue());
            BoxFolder boxFolder;
            if (listFiles != null) {
                Log.e("JSONObject", listFiles.toString());
                JSONArray files = listFiles.optJSONArray("files");
                // Each child gets this folder's path as parent path and this folder's Drive id as
                // etag. It is added to the result and to the query list, and the whole list is
                // saved in one batch. A failed request returns an empty list.
                int length = files.length();
                while (i < length) {
                    JSONObject item = files.optJSONObject(i);
                    boxFolder = new BoxFolder();
                    fillEntry(item, boxFolder, this.entry.getPath(), this.entry.getParentId(), this.entry.getAccountId().intValue());
                    arrayList.add(new GoogleDriveFile(boxFolder));
                    list.add(boxFolder);
                    i++;
                }
                DaoManager.getVideoDao().insertOrReplaceAll(list);
            }
        }
        return arrayList;
    }

    @Override
    public boolean renameTo2(String newName) {
        // Always false; a rename is done by countFiles, which calls GoogleDriveApi.renameFile.
        return false;
    }

    @Override
    public int countChildren(boolean isFolder) {
        // Creates the item remotely, as a folder when isFolder is true. On success the entry is refilled
        // from the response and saved.
        this.entry.setIsFolder(Boolean.valueOf(isFolder));
        int accountId = this.entry.getAccountId().intValue();
        // The name and the parent Drive id in etag tell Drive what to create and where.
        JSONObject created = GoogleDriveApi.createFile(this.entry.getName(), isFolder, this.entry.getEtag(), accountId);
        if (created != null) {
            fillEntry(created, this.entry, FileUtils.getParentPath(this.entry.getPath()), this.entry.getEtag(), accountId);
            DaoManager.getVideoDao().insertOrReplace(this.entry);
        }
        // 1 when Drive returns the new item, 2 otherwise.
        return created != null ? 1 : 2;
    }

    @Override
    public int countFiles(String newName) {
        // On success only the in-memory entry changes: the last path segment is replaced, so
        // "/docs/a.txt" renamed to "b.txt" becomes "/docs/b.txt". The cache row is left as it is.
        boolean renamed = GoogleDriveApi.renameFile(this.entry.getParentId(), newName, this.entry.getAccountId().intValue());
        if (renamed) {
            this.entry.setName(newName);
            String path = this.entry.getPath();
            this.entry.setPath(path.substring(0, path.lastIndexOf("/") + 1).concat(newName));
        }
        return renamed ? 1 : 2;
    }

    @Override
    public int countFolders(String targetId) {
        // Moves from the etag parent to the target id targetId. The target must be cached, since its
        // path builds the new one.
        boolean moved = GoogleDriveApi.moveFile(this.entry.getParentId(), this.entry.getEtag(), targetId, this.entry.getAccountId().intValue());
        if (moved) {
            // Example: a target path of "/photos" and the name "a.jpg" give "/photos/a.jpg". etag
            // then records the new parent, and the row is not saved here.
            this.entry.setPath(FileUtils.withTrailingSlash(((BoxFolder) DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(targetId)).unique()).getPath()).concat(this.entry.getName()));
            this.entry.setEtag(targetId);
        }
        return moved ? 1 : 2;
    }

    @Override
    public long getModifiedTime() {
        return this.entry.getLastModified().longValue();
    }

    @Override
    public long getSize2() {
        return this.entry.getSize().longValue();
    }

    @Override
    public String getMimeType() {
        return this.entry.getMimeType();
    }

    @Override
    public boolean isDirectory() {
        return this.entry.getIsFolder().booleanValue();
    }

    @Override
    public InputStream openInputStream() {
        // Download, download URL and auth headers all go through GoogleDriveApi by Drive id and
        // account.
        return GoogleDriveApi.downloadFile(this.entry.getParentId(), this.entry.getAccountId());
    }

    @Override
    public OutputStream openOutputStream() {
        // No output stream is offered; content is written to Drive through copyTo.
        return null;
    }

    @Override
    public boolean canRead() {
        // Deletes the item on Drive by its Drive id and returns whether that call succeeded; the
        // cache row is not touched.
        return GoogleDriveApi.deleteFile(this.entry.getParentId(), this.entry.getAccountId().intValue());
    }

    @Override
    public boolean exists3() {
        // Checks only the cache, by path and account, with no network call.
        return DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.path.eq(this.entry.getPath()), GoogleDriveFileDao.Properties.accountId.eq(this.entry.getAccountId())).count() > 0;
    }

    @Override
    public String getRoot() {
        return GoogleDriveApi.getDownloadUrl(this.entry.getParentId(), this.entry.getAccountId());
    }

    @Override
    public String[] getSegments() {
        return GoogleDriveApi.getAuthHeaders(this.entry.getAccountId().intValue());
    }
}
