/*
 * Connects the generic network file list of NetFileBase to Google Drive. It creates
 * GoogleDriveFile items for paths and ids, and keeps the cached BoxFolder rows in the video DAO
 * table in step after renames, moves, copies and deletions. Rows are found by their id property,
 * by path, or by parentId, which holds an item's own Drive id, while etag holds the parent's Drive
 * id. The per-account level is kept in GoogleDriveApi's status codes, not in this object.
 */
package obbetra.filexpert.model.implement.net.googledrive;

import java.util.List;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileBase;
import obbetra.filexpert.orm.dao.BoxFolder;
import obbetra.filexpert.orm.dao.base.GoogleDriveFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.MetaQuery;

public class GoogleDriveFileSystem extends NetFileBase {
    public GoogleDriveFileSystem(int accountId) {
        super(accountId);
    }

    @Override
    protected FileInfo createItem(String path, int accountId) {
        // Opening "/" builds the root row and registers the account's tokens; other paths are read
        // from the cache or built unsaved.
        return new GoogleDriveFile(path, accountId);
    }

    @Override
    public int renameItem(String path, int index, String newName) {
        int result = 2;
        // The item is rebuilt from the path, so it uses its cached row or a new unsaved one.
        FileInfo googleDriveFile = new GoogleDriveFile(path, this.accountId);
        if (googleDriveFile.renameTo2(newName)) {
            // The renamed item replaces the old one at the same index, so list order is kept; index
            // must be a valid index.
            this.items.remove(index);
            this.items.add(index, googleDriveFile);
            // Updates the cached row whose id is path.
            setEntry(path, googleDriveFile);
            result = 1;
        }
        return result;
    }

    @Override
    public NetCountProvider connect(String name, boolean isFolder, String parentId) {
        // parentId is the parent's Drive id (BoxFolder's parentId), and the parent row must exist. The new
        // path is the parent path plus the name, e.g. parent "/docs" and name "a.txt" give "/docs/a.txt".
        BoxFolder parent = (BoxFolder) DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(parentId)).unique();
        // The entry is not saved. Its etag lets a later countChildren call create it under that
        // parent, and its mime type is taken from the name.
        BoxFolder entry = new BoxFolder();
        entry.setAccountId(Integer.valueOf(this.accountId));
        entry.setIsFolder(Boolean.valueOf(isFolder));
        entry.setLastModified(Long.valueOf(DateUtils.currentTimeMillis()));
        entry.setMimeType(FileUtils.getMimeType(name));
        entry.setName(name);
        entry.setPath(FileUtils.withTrailingSlash(parent.getPath()).concat(name));
        entry.setSize(Long.valueOf(0));
        entry.setEtag(parentId);
        return new GoogleDriveFile(entry);
    }

    @Override
    public NetCountProvider openSession(String fileId) {
        // Loads the cached row whose id property is fileId.
        return new GoogleDriveFile(fileId);
    }

    @Override
    public void traverseParallel(FileInfo fileInfo, String str, boolean z) {
        if (fileInfo != null) {
            // Copies a finished item into a new cache row, reading file_id into parentId and
            // parent_id into etag, as GoogleDriveFile.getProperties gives them; a null item does
            // nothing.
            BoxFolder boxFolder = new BoxFolder();
            boxFolder.setIsFolder(Boolean.valueOf(fileInfo.isDirectory()));
            boxFolder.setLastModified(Long.valueOf(fileInfo.getModifiedTime()));
            boxFolder.setPath(fileInfo.getPath3());
            boxFolder.setName(fileInfo.getName());
            boxFolder.setSize(Long.valueOf(fileInfo.getSize2()));
            boxFolder.setMimeType(fileInfo.getMimeType());
            boxFolder.setParentId(fileInfo.getProperties("file_id").getString("file_id"));
            boxFolder.setEtag(fileInfo.getProperties("parent_id").getString("parent_id"));
            boxFolder.setAccountId(Integer.valueOf(fileInfo.getProperties("account_id").getInt("account_id")));
            DaoManager.getVideoDao().insertOrReplace(boxFolder);
        }
    }

    @Override
    public void logout(String folderId) {
        BoxFolder boxFolder = (BoxFolder) DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(folderId)).unique();
        if (boxFolder != null) {
            // Drop every cached entry below this folder's path
            DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.path.like(boxFolder.getPath().concat("/%"))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void setEntry(String fileId, FileInfo fileInfo) {
        MetaQuery videoDao = DaoManager.getVideoDao();
        // The old row is deleted and then saved again with the new parent, name and path; when no
        // row has id fileId, nothing is saved.
        BoxFolder boxFolder = (BoxFolder) videoDao.createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(fileId)).unique();
        if (boxFolder != null) {
            videoDao.delete(boxFolder);
            boxFolder.setEtag(fileInfo.getProperties("parent_id").getString("parent_id"));
            boxFolder.setName(fileInfo.getName());
            boxFolder.setPath(fileInfo.getPath3());
            videoDao.insertOrReplace(boxFolder);
        }
        if (fileInfo.isDirectory()) {
            // Cached children carry stale paths, so they are removed
            videoDao.createQueryBuilder().where(GoogleDriveFileDao.Properties.parentId.eq(fileInfo.getProperties("file_id").getString("file_id"))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    protected String defaultPathFor(int i) {
        // Every account starts at "/".
        return "/";
    }

    @Override
    protected FileInfo resolveNode(String fileId) {
        return new GoogleDriveFile(fileId);
    }

    @Override
    protected void onPathChanged(String path) {
        // Finds this account's row at path and deletes every row of the account that shares its
        // parentId, the found row included.
        List list = DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.accountId.eq(this.accountId), GoogleDriveFileDao.Properties.path.eq(path)).list();
        if (list != null && list.size() > 0) {
            DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.accountId.eq(this.accountId), GoogleDriveFileDao.Properties.parentId.eq(((BoxFolder) list.get(0)).getParentId())).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void setOption(String fileId, boolean withChildren) {
        // This always drops the row with id fileId; withChildren also drops rows whose parentId equals fileId.
        DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(fileId)).buildDelete().executeDeleteWithoutDetachingEntities();
        if (withChildren) {
            DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.parentId.eq(fileId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * No cache work is done here; rows are dropped by setOption, setEntry, logout and
     * onPathChanged.
     */
    @Override
    public void clearCache() {
    }

    @Override
    public void setTimeout(String fileId, int index) {
        // A negative index appends; otherwise the item is inserted at index and later items shift
        // right.
        if (index < 0) {
            // The new item is loaded from the cached row with id fileId.
            this.items.add(new GoogleDriveFile(fileId));
        } else {
            this.items.add(index, new GoogleDriveFile(fileId));
        }
    }

    @Override
    public void setLevel(int level) {
        // Stored in GoogleDriveApi's status codes, keyed by this account's id.
        GoogleDriveApi.getStatusCodes().put(this.accountId, level);
    }

    @Override
    public int getLevel() {
        // Reads the value that setLevel stored for this account.
        return GoogleDriveApi.getStatusCodes().get(this.accountId);
    }
}
