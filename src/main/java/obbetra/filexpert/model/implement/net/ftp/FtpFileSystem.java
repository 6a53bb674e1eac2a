/*
 * Presents one FTP account's directory tree and keeps a local cache table of its entries, with
 * each row keyed by path and account id. Renames act on the remote item first, through the item
 * objects from createItem, and then setEntry moves or drops the cached rows. Deletes and path
 * changes prune cached rows so that later listings reload them. Connection refresh and the
 * account's error state are handed to FtpConnectionManager under the same account id.
 */
package obbetra.filexpert.model.implement.net.ftp;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.orm.dao.DownloadRecord;
import obbetra.filexpert.orm.dao.base.FtpFileInfoDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.ListBatchQuery;

public class FtpFileSystem extends NetListing {
    /**
     * The same id is also passed to the superclass, and every cache query here filters on it.
     */
    private int accountId;

    public FtpFileSystem(int accountId) {
        super(accountId);
        this.accountId = accountId;
    }

    @Override
    public int renameItem(String priorPath, int position, String newPath) {
        // Returns 1 when the remote rename succeeds and 2 otherwise. On success the cached rows
        // are moved and the list item at position is replaced in place, so for position 3 the list
        // keeps its size and the renamed item stays third.
        int result = 2;
        FileInfo fileInfo = createItem(priorPath, accountId);
        if (fileInfo.renameTo2(newPath)) {
            fileInfo = createItem(newPath, accountId);
            setEntry(priorPath, fileInfo);
            items.remove(position);
            items.add(position, createItem(newPath, accountId));
            result = 1;
        }
        return result;
    }

    @Override
    public void setEntry(String sourceName, FileInfo fileInfo) {
        ListBatchQuery fileInfoManager = DaoManager.getWebDavDao();
        // The record at the old path is deleted and then saved again with the new name, path and
        // parent id. If the new parent has no cached row, the record stays deleted.
        DownloadRecord downloadRecord = (DownloadRecord) fileInfoManager.queryBuilder().where(FtpFileInfoDao.Properties.Path.eq(sourceName),
                FtpFileInfoDao.Properties.Account_id.eq(accountId)).unique();
        if (downloadRecord != null) {
            fileInfoManager.delete(downloadRecord);
            DownloadRecord parentRecord = (DownloadRecord) fileInfoManager.queryBuilder().where(FtpFileInfoDao.Properties.Path.eq(FileUtils
                    .getParentPath(fileInfo.getPath3())), FtpFileInfoDao.Properties.Account_id.eq(accountId)).unique();
            if (parentRecord != null) {
                downloadRecord.setParentId(parentRecord.getId());
                downloadRecord.setName(fileInfo.getName());
                downloadRecord.setPath(fileInfo.getPath3());
                fileInfoManager.save(downloadRecord);
            }
        }
        // For a directory, every cached row below the old path is removed. With "/a", the pattern
        // "/a/%" removes "/a/b" and "/a/b/c" but leaves "/ab".
        if (fileInfo.isDirectory()) {
            fileInfoManager.queryBuilder()
                    .where(FtpFileInfoDao.Properties.Path.like(sourceName.concat("/%")),
                            FtpFileInfoDao.Properties.Account_id.eq(accountId))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void setOption(String priorPath, boolean isDir) {
        // Descendants are removed first, then the row for the path itself, so a file path loses
        // only its own row.
        if (isDir) {
            DaoManager.getWebDavDao().queryBuilder()
                    .where(FtpFileInfoDao.Properties.Path.like(priorPath.concat("/%")),
                            FtpFileInfoDao.Properties.Account_id.eq(accountId)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
        DaoManager.getWebDavDao().queryBuilder()
                .where(FtpFileInfoDao.Properties.Path.eq(priorPath), FtpFileInfoDao.Properties.Account_id.eq(accountId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void traverseParallel(FileInfo fileInfo, String filePath, boolean traverseToChild) {
        if (fileInfo != null) {
            // A null item stores nothing. Parent and account ids come from the item's property
            // bundles, not from this listing's field.
            DownloadRecord downloadRecord = new DownloadRecord();
            downloadRecord.setIsFolder(fileInfo.isDirectory());
            downloadRecord.setLastModified(fileInfo.getModifiedTime());
            downloadRecord.setPath(fileInfo.getPath3());
            downloadRecord.setName(fileInfo.getName());
            downloadRecord.setSize(fileInfo.getSize2());
            downloadRecord.setMimeType(fileInfo.getMimeType());
            downloadRecord.setParentId(fileInfo.getProperties("parent_id").getLong("parent_id"));
            downloadRecord.setAccountId(fileInfo.getProperties("account_id").getInt(
                    "account_id"));
            DaoManager.getWebDavDao().save(downloadRecord);
        }
    }

    @Override
    protected FileInfo createItem(String path, int flag) {
        // The flag is passed on as the account id.
        return new FtpFileItem(path, flag);
    }

    @Override
    protected String defaultPathFor(int accountId) {
        return "/";
    }

    @Override
    public void logout(String path) {
    }

    @Override
    protected void onPathChanged(String newPath) {
        // Clears the cached children of the new path's row so its listing is reloaded. If that
        // path has no cached row, nothing is cleared.
        DownloadRecord downloadRecord = (DownloadRecord) DaoManager.getWebDavDao().queryBuilder()
                .where(FtpFileInfoDao.Properties.Account_id.eq(accountId), FtpFileInfoDao.Properties.Path.eq(newPath))
                .unique();
        if (downloadRecord != null) {
            DaoManager.getWebDavDao()
                    .queryBuilder()
                    .where(FtpFileInfoDao.Properties.Account_id.eq(accountId),
                            FtpFileInfoDao.Properties.Parent_id.eq(downloadRecord.getId())).buildDelete().forCurrentThread()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void clearCache() {
    }
    
    @Override
    protected void onRefresh() {
        // Reconnects with flag 2, using the stored account found by this listing's id.
        FtpConnectionManager.connectAccount(DaoManager.getSftpDao().findById(accountId), 2);
    }

    @Override
    public int getLevel() {
        // The error code is read from and written to FtpConnectionManager's per-account state, so
        // every listing of the same account sees one value.
        return FtpConnectionManager.getErrorCode(accountId);
    }

    @Override
    public void setLevel(int error_code) {
        FtpConnectionManager.setState(accountId, error_code);
    }
}
