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

/**
 * File-system view of one account, backed by cached rows in the getVideoDao() table. In those
 * rows, parentId holds the item's own Drive id and etag holds its parent's Drive id (see
 * GoogleDriveFile.getProperties).
 */
public class GoogleDriveFileSystem extends NetFileBase {
    public GoogleDriveFileSystem(int i) {
        super(i);
    }

    @Override
    protected FileInfo createItem(String str, int i) {
        return new GoogleDriveFile(str, i);
    }

    @Override
    public int renameItem(String str, int i, String str2) {
        // The result code is 1 on success and 2 on failure.
        int i2 = 2;
        FileInfo googleDriveFile = new GoogleDriveFile(str, this.accountId);
        if (googleDriveFile.renameTo2(str2)) {
            // The renamed item replaces the old one at the same index, so list order is kept; i
            // must be a valid index.
            this.items.remove(i);
            this.items.add(i, googleDriveFile);
            // Updates the cached row whose id is str.
            setEntry(str, googleDriveFile);
            i2 = 1;
        }
        return i2;
    }

    @Override
    public NetCountProvider connect(String str, boolean z, String str2) {
        // str2 is the parent's Drive id (BoxFolder's parentId), and the parent row must exist. The new
        // path is the parent path plus the name, e.g. parent "/docs" and name "a.txt" give "/docs/a.txt".
        BoxFolder boxFolder = (BoxFolder) DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(str2)).unique();
        BoxFolder boxFolder2 = new BoxFolder();
        boxFolder2.setAccountId(Integer.valueOf(this.accountId));
        boxFolder2.setIsFolder(Boolean.valueOf(z));
        boxFolder2.setLastModified(Long.valueOf(DateUtils.currentTimeMillis()));
        boxFolder2.setMimeType(FileUtils.getMimeType(str));
        boxFolder2.setName(str);
        boxFolder2.setPath(FileUtils.withTrailingSlash(boxFolder.getPath()).concat(str));
        // This entry is not written to the cache here; size starts at 0 and etag records the
        // parent id.
        boxFolder2.setSize(Long.valueOf(0));
        boxFolder2.setEtag(str2);
        return new GoogleDriveFile(boxFolder2);
    }

    @Override
    public NetCountProvider openSession(String str) {
        return new GoogleDriveFile(str);
    }

    @Override
    public void traverseParallel(FileInfo fileInfo, String str, boolean z) {
        // A null fileInfo is ignored.
        if (fileInfo != null) {
            BoxFolder boxFolder = new BoxFolder();
            boxFolder.setIsFolder(Boolean.valueOf(fileInfo.isDirectory()));
            boxFolder.setLastModified(Long.valueOf(fileInfo.getModifiedTime()));
            boxFolder.setPath(fileInfo.getPath3());
            boxFolder.setName(fileInfo.getName());
            boxFolder.setSize(Long.valueOf(fileInfo.getSize2()));
            boxFolder.setMimeType(fileInfo.getMimeType());
            // "file_id" goes into the parentId slot and "parent_id" into etag, mirroring
            // GoogleDriveFile.getProperties.
            boxFolder.setParentId(fileInfo.getProperties("file_id").getString("file_id"));
            boxFolder.setEtag(fileInfo.getProperties("parent_id").getString("parent_id"));
            boxFolder.setAccountId(Integer.valueOf(fileInfo.getProperties("account_id").getInt("account_id")));
            DaoManager.getVideoDao().insertOrReplace(boxFolder);
        }
    }

    @Override
    public void logout(String str) {
        // The "/%" pattern matches only paths below the folder, so the folder's own row stays.
        BoxFolder boxFolder = (BoxFolder) DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(str)).unique();
        if (boxFolder != null) {
            // Drop every cached entry below this folder's path
            DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.path.like(boxFolder.getPath().concat("/%"))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void setEntry(String str, FileInfo fileInfo) {
        MetaQuery videoDao = DaoManager.getVideoDao();
        // When no row has this id, only the directory purge below can run.
        BoxFolder boxFolder = (BoxFolder) videoDao.createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(str)).unique();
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
    protected FileInfo resolveNode(String str) {
        return new GoogleDriveFile(str);
    }

    @Override
    protected void onPathChanged(String str) {
        // When several rows share the path, only the first match decides what is deleted.
        List list = DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.accountId.eq(this.accountId), GoogleDriveFileDao.Properties.path.eq(str)).list();
        if (list != null && list.size() > 0) {
            DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.accountId.eq(this.accountId), GoogleDriveFileDao.Properties.parentId.eq(((BoxFolder) list.get(0)).getParentId())).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void setOption(String str, boolean z) {
        // This always drops the row with id str; z also drops rows whose parentId equals str.
        DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.id.eq(str)).buildDelete().executeDeleteWithoutDetachingEntities();
        if (z) {
            DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.parentId.eq(str)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void setTimeout(String str, int i) {
        // A negative index appends; otherwise the item is inserted at i and later items shift
        // right.
        if (i < 0) {
            this.items.add(new GoogleDriveFile(str));
        } else {
            this.items.add(i, new GoogleDriveFile(str));
        }
    }

    @Override
    public void setLevel(int i) {
        // The level is kept per account in a map shared through GoogleDriveApi.
        GoogleDriveApi.getStatusCodes().put(this.accountId, i);
    }

    @Override
    public int getLevel() {
        return GoogleDriveApi.getStatusCodes().get(this.accountId);
    }
}
