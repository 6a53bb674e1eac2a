/*
 * Wraps one cached Yandex Disk file row as a NetFileSystem, pairing each operation with a
 * YandexDiskClient call and an update of the local YandexFile table. Rows are linked by fileId,
 * which holds the server's "path" field, and parentId, with "." standing for the disk root.
 * listChildren serves a folder from cached rows and asks the server only when no child row is
 * cached. Copy, move, rename, delete and folder creation call the server first and change the
 * cache only after a successful result; building the root object registers the account's token
 * with YandexDiskClient.
 */
package obbetra.filexpert.model.implement.net.yandex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.YandexAccount;
import obbetra.filexpert.orm.dao.base.YandexAccountDao;
import obbetra.filexpert.orm.dao.base.YandexFileDao;
import obbetra.filexpert.orm.manager.DaoManager;

public class YandexFile implements NetFileSystem {
    /**
     * The row this object reads and writes; it may be a built row that was never stored.
     */
    private obbetra.filexpert.orm.dao.YandexFile entity;

    public YandexFile(String path, int accountId) {
        // "/" always maps to a freshly built root row, never to a cache lookup.
        if ("/".equals(path)) {
            entity = buildRootEntity(accountId);
        } else {
            entity = loadOrBuildEntity(path, accountId);
        }
    }

    public YandexFile(obbetra.filexpert.orm.dao.YandexFile file) {
        this.entity = file;
    }

    //创建空的FileId进行yandex的特殊处理
    private obbetra.filexpert.orm.dao.YandexFile buildRootEntity(int accountId) {
        obbetra.filexpert.orm.dao.YandexFile file = new obbetra.filexpert.orm.dao.YandexFile();
        // The root row is never stored; its "." fileId is what listChildren passes to listFolder
        // and what its listed children get as parentId.
        file.setFileId(".");
        file.setFolder(true);
        file.setAccountId(accountId);
        file.setMimeType("folder");
        file.setName(DaoManager.getYandexAccountDao().getAccountName(accountId));
        file.setPath("/");
        file.setParentId(".");
        file.setSize(0L);
        file.setLastModified(DateUtils.currentTimeMillis());
        // With no account row for accountId, yandexAccount is null and this line throws.
        YandexAccount yandexAccount = (YandexAccount) DaoManager.getYandexAccountDao().queryBuilder()
                .where(YandexAccountDao.Properties.Id.eq(accountId)).unique();
        YandexDiskClient.putToken(accountId, new DropboxToken(yandexAccount.getToken(), yandexAccount.getRefreshToken()));
        return file;
    }

    /**
     * Returns the first cached row with this path and account. If none exists, it builds an
     * unsaved row whose fileId is the parent's fileId, or "." when the parent is not cached;
     * countChildren passes that fileId with the name to createFolder, so the new entry is made
     * inside the parent.
     */
    private obbetra.filexpert.orm.dao.YandexFile loadOrBuildEntity(String path, int accountId) {
        Log.e("abc", "=======initYanDexFile=====path======" + path);
        obbetra.filexpert.orm.dao.YandexFile file = null;
        List<obbetra.filexpert.orm.dao.YandexFile> yandexFiles =
                DaoManager.getYandexFileDao().queryBuilder().where(YandexFileDao.Properties.Path.eq(path),
                        YandexFileDao.Properties.AccountId.eq(accountId)).list();
        if (yandexFiles == null || yandexFiles.size() < 1) {
            file = new obbetra.filexpert.orm.dao.YandexFile();
            file.setFolder(false);
            file.setAccountId(accountId);
            file.setMimeType(FileUtils.getMimeType(path));
            file.setName(FileUtils.getFileName(path));
            file.setPath(path);
            file.setParentId(".");
            file.setSize(0L);
            file.setLastModified(DateUtils.currentTimeMillis());
            String parentPath = FileUtils.getParentPath(path);
            obbetra.filexpert.orm.dao.YandexFile parentFile = (obbetra.filexpert.orm.dao.YandexFile) DaoManager.getYandexFileDao().queryBuilder()
                    .where(YandexFileDao.Properties.Path.eq(parentPath), YandexFileDao.Properties.AccountId.eq(accountId)).unique();
            String parentId;
            if (parentFile != null) {
                parentId = parentFile.getFileId();
            } else {
                parentId = ".";
            }
            file.setFileId(parentId);
        } else {
            file = yandexFiles.get(0);
        }
        return file;
    }

    /**
     * Copies one server resource object into a row: fileId from "path", folder flag from type
     * "dir", size only for non-folders, and lastModified parsed from "created".
     */
    private void fillFromJson(JSONObject json, obbetra.filexpert.orm.dao.YandexFile file,
                              String parentPath, String parentId, Integer accountId) {
        file.setSize(0L);
        file.setLastModified(DateUtils.parseTimeOrNow(json.optString("created"), "yyyy-MM-dd'T'HH:mm:ss"));
        file.setFileId(json.optString("path"));
        if ("dir".equals(json.optString("type"))) {
            file.setFolder(true);
            file.setMimeType("folder");
        } else {
            file.setFolder(false);
            file.setMimeType(FileUtils.getMimeType(json.optString("name")));
            file.setSize(json.optLong("size"));
        }
        file.setName(json.optString("name"));
        // The local path joins the caller's parent path and the server's name, so it follows the
        // local tree while fileId keeps the server path.
        file.setPath(FileUtils.getParentDirWithSlash(parentPath).concat(json.optString("name")));
        file.setAccountId(accountId);
        file.setParentId(parentId);
    }

    //源文件到目的文件夹
    @Override
    public int copyTo(FileInfo source, ProgressListener listener) {
        // Uploads source into the folder holding this object's path. A parent of "/" maps to ".";
        // any other parent must be cached, otherwise 2 is returned without uploading, the same
        // code countChildren uses for failure.
        String currentPath = entity.getPath();
        String parentPath = FileUtils.getParentPath(currentPath);
        String parentId = ".";
        if (!parentPath.equals("/")) {
            List<obbetra.filexpert.orm.dao.YandexFile> parentFiles = DaoManager.getYandexFileDao().queryBuilder()
                    .where(YandexFileDao.Properties.Path.eq(parentPath), YandexFileDao.Properties.AccountId.eq(entity.getAccountId())).list();

            if (parentFiles != null && parentFiles.size() > 0) {
                parentId = parentFiles.get(0).getFileId();
            } else {
                return 2;
            }
        }
        return YandexDiskClient.uploadFile(source.getName(), parentId, source.openInputStream(),
                source.getMimeType(), listener, entity.getAccountId());
    }

    @Override
    public Bitmap getThumbnail(boolean largeIcon) {
        return null;
    }

    @Override
    public Bundle getProperties(String actionType) {
        Bundle bundle = new Bundle();
        // Unknown keys leave the bundle empty; "account_id" is stored as an int, the others as
        // strings.
        switch (actionType) {
            case "operation_permission":
                bundle.putString(actionType, "111");
                break;
            case "parent_id":
                bundle.putString(actionType, entity.getParentId());
                break;
            case "file_id":
                bundle.putString(actionType, entity.getFileId());
                break;
            case "account_id":
                bundle.putInt(actionType, entity.getAccountId());
                break;
        }
        return bundle;
    }

    @Override
    public String getName() {
        return entity.getName();
    }

    //源文件 从源位置到目的位置的文件路径
    @Override
    public NetFileSystem openFile(String destPath, ProgressListener listener) {
        // Copies this resource on the server into the folder cached at destPath, using "." when
        // destPath has no row, then caches the returned resource under destPath. A null reply
        // returns null.
        obbetra.filexpert.orm.dao.YandexFile file = null;
        String parentId = null;
        obbetra.filexpert.orm.dao.YandexFile parentFile = (obbetra.filexpert.orm.dao.YandexFile) DaoManager.getYandexFileDao().queryBuilder()
                .where(YandexFileDao.Properties.Path.eq(destPath), YandexFileDao.Properties.AccountId.eq(entity.getAccountId())).unique();
        if (parentFile != null) {
            parentId = parentFile.getFileId();
        } else {
            parentId = ".";
        }
        JSONObject jsonObject = YandexDiskClient.copyResource(entity.isFolder(), entity.getFileId(),
                parentId, entity.getAccountId());
        if (jsonObject == null) {
            return null;
        }
        file = new obbetra.filexpert.orm.dao.YandexFile();
        // A reply whose "success" field equals "success" carries no resource, so an empty unsaved
        // row is wrapped and nothing is cached.
        boolean isRoot = "success".equals(jsonObject.optString("success"));
        if (!isRoot) {
            fillFromJson(jsonObject, file, destPath, parentId, entity.getAccountId());
            DaoManager.getYandexFileDao().insertOrReplace(file);
        }
        return new YandexFile(file);
    }

    @Override
    public String getPath3() {
        return entity.getPath();
    }

    //修改文件名包括复制的目的文件夹名字都算修改
    @Override
    public boolean renameTo2(String newPath) {
        Log.e("abc","剪切的当前路径是====="+newPath+"===当前操作的路径是==="+entity.getPath());
        // newPath is split at its last '/', e.g. "/docs/b.txt" gives parentPath "/docs" and later
        // the name "b.txt"; a top-level "/b.txt" gives an empty parentPath.
        int lastIndexParent = newPath.lastIndexOf("/");
        //修改之后的parentPath
        String parentPath = newPath.substring(0, lastIndexParent);
        obbetra.filexpert.orm.dao.YandexFile parentFile = (obbetra.filexpert.orm.dao.YandexFile) DaoManager.getYandexFileDao().queryBuilder()
                .where(YandexFileDao.Properties.Path.eq(parentPath), YandexFileDao.Properties.AccountId.eq(entity.getAccountId())).unique();
        String parentId;
        if (parentFile != null) {
            parentId = parentFile.getFileId();
        } else {
            parentId = ".";
        }

        boolean isSuccess = false;
        int lastIndexSource = entity.getPath().lastIndexOf("/");
        //当前修改的parentPath
        String sourceParentPath = entity.getPath().substring(0, lastIndexSource);
        //修改的目的文件夹不相同。
        if (!parentPath.equals(sourceParentPath)) {
            // A different parent folder means a move on the server into parentId keeping the name;
            // the old row is dropped and no row is written for the destination.
            isSuccess = YandexDiskClient.moveResource(entity.isFolder(), false,
                    entity.getFileId(), parentId, entity.getAccountId());
            if (isSuccess) {
                DaoManager.getYandexFileDao().delete(entity);
            }
        } else {
            // Same folder means a rename: stepping past the '/' yields the new name, and the
            // target becomes parentId + "/" + name, e.g. parentId "P" and "b.txt" give "P/b.txt",
            // or "./b.txt" when the parent is not cached.
            lastIndexParent++;
            String destName = newPath.substring(lastIndexParent);
            parentId = parentId + "/" + destName;
            isSuccess = YandexDiskClient.moveResource(entity.isFolder(), true,
                    entity.getFileId(), parentId, entity.getAccountId());
            if (isSuccess) {
                DaoManager.getYandexFileDao().delete(entity);
                // This object is updated in place with the new name, path and server fileId, so it
                // reflects the rename without reloading.
                entity.setName(FileUtils.getFileName(newPath));
                entity.setPath(newPath);
                entity.setFileId(parentId);
                // After a successful rename, the cached row is replaced with the renamed one.
                DaoManager.getYandexFileDao().insertOrReplace(entity);
            }
        }
        return isSuccess;
    }

    //创建目录
    @Override
    public int countChildren(boolean isOfDirectory) {
        // Creates on the server an entry named after this row inside its fileId, as a folder when
        // isOfDirectory is true; returns 1 and caches the reply when one comes back, 2 when it is
        // null.
        int result = 2;
        // The flag is set before the call, so this object reports the requested type even when
        // creation fails.
        entity.setFolder(isOfDirectory);
        JSONObject json = YandexDiskClient.createFolder(
                entity.getFileId(), entity.getName(), isOfDirectory, entity.getAccountId());
        if (json != null) {
            obbetra.filexpert.orm.dao.YandexFile file = new obbetra.filexpert.orm.dao.YandexFile();
            fillFromJson(json, file, entity.getPath(), entity.getFileId(), entity.getAccountId());
            // fillFromJson appended the name to this path again (e.g. "/docs/new" plus "new");
            // resetting it keeps the cached row at the path the caller gave.
            file.setPath(entity.getPath());
            DaoManager.getYandexFileDao().insertOrReplace(file);
            result = 1;
        }
        return result;
    }

    @Override
    public long getModifiedTime() {
        return entity.getLastModified();
    }

    @Override
    public long getSize2() {
        return entity.getSize();
    }

    @Override
    public String getMimeType() {
        return entity.getMimeType();
    }

    @Override
    public boolean isDirectory() {
        return entity.isFolder();
    }

    @Override
    public InputStream openInputStream() {
        // Streams the file from the server using the server path held in fileId.
        return YandexDiskClient.downloadFile(entity.getFileId(), entity.getAccountId());
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    @Override
    public boolean canRead() {
        // Deletes the resource on the server and, on success, this object's cached row.
        boolean isSuccess = YandexDiskClient.deleteResource(entity.getFileId(), entity.getAccountId());
        if (isSuccess) {
            DaoManager.getYandexFileDao().delete(entity);
        }
        return isSuccess;
    }

    @Override
    public boolean exists3() {
        // Answers from the cache only, by path and account; a resource not yet listed reports
        // false without asking the server.
        List<obbetra.filexpert.orm.dao.YandexFile> parentFiles = DaoManager.getYandexFileDao().queryBuilder()
                .where(YandexFileDao.Properties.Path.eq(entity.getPath()), YandexFileDao.Properties.AccountId.eq(entity.getAccountId())).list();
        if (parentFiles != null && parentFiles.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getRoot() {
        // Resolves a download URL for this path through YandexDiskClient.
        return YandexDiskClient.getDownloadUrl(entity.getPath(), entity.getAccountId());
    }

    @Override
    public String[] getSegments() {
        // Returns the authorization header values YandexDiskClient holds for this account.
        return YandexDiskClient.getAuthHeader(entity.getAccountId());
    }

    @Override
    public List listChildren(boolean excludeSpecialFolder) {
        Log.e("abc", "=====mFileId====" + entity.getFileId() + "======mFilePath=====" + entity.getPath());
        List<YandexFile> yandexFiles = new ArrayList<>();
        // Cached children are rows whose parentId equals this fileId; if any exist the server is
        // not asked, so the list reflects the server only after YandexRootFolder.onPathChanged
        // clears those rows.
        List<obbetra.filexpert.orm.dao.YandexFile> yandexFileList =
                DaoManager.getYandexFileDao().queryBuilder().where(YandexFileDao.Properties.ParentId.eq(entity.getFileId()),
                        YandexFileDao.Properties.AccountId.eq(entity.getAccountId())).list();
        // A non-folder returns an empty list.
        if (entity.isFolder()) {
            if (yandexFileList.size() > 0) {
                for (obbetra.filexpert.orm.dao.YandexFile file :
                        yandexFileList) {
                    yandexFiles.add(new YandexFile(file));
                }
            } else {
                JSONObject yandexRootDirs = null;
                String mFileId = entity.getFileId();
                if (".".equals(mFileId)) {
                    yandexRootDirs = YandexDiskClient.listFolder(".", entity.getAccountId());
                } else {
                    yandexRootDirs = YandexDiskClient.listFolder(mFileId, entity.getAccountId());
                }
                if (yandexRootDirs != null) {
                    JSONObject jsonFolder = yandexRootDirs.optJSONObject("_embedded");
                    // A total of 0 caches nothing, so the next call asks the server again.
                    if (jsonFolder.optInt("total") != 0) {
                        JSONArray jsonArray = jsonFolder.optJSONArray("items");
                        int fileGroup = jsonArray.length();
                        for (int i = 0; i < fileGroup; i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            obbetra.filexpert.orm.dao.YandexFile file = new obbetra.filexpert.orm.dao.YandexFile();
                            //这里直接遍历当前目录所有文件，所以关联的parentId就是现在id
                            fillFromJson(jsonObject, file, entity.getPath(), entity.getFileId(), entity.getAccountId());
                            yandexFiles.add(new YandexFile(file));
                            yandexFileList.add(file);
                            // Each child is stored with this fileId as parentId, so the next call
                            // for this folder is served from the cache.
                            DaoManager.getYandexFileDao().insertOrReplace(file);
                        }
                    }
                }
            }
        }

        return yandexFiles;
    }
}
