/*
 * Lists one WebDAV account for the NetListing base and keeps the task DAO's cached file rows in
 * step with renames, deletions, refreshes and added items. Items are WebDavFile objects built from
 * a path and this account id. Rows are matched in three ways: by exact path, by a LIKE pattern of
 * path plus "/%" for everything below a folder, or by parent id for direct children. The
 * per-account level lives in the shared map from WebDavClient.getStatusCodes().
 */
package obbetra.filexpert.model.implement.net.webdav;

import android.os.Bundle;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.orm.dao.WebDavFileEntity;
import obbetra.filexpert.orm.dao.base.WebDavFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.manager.queries.WebDavFileQuery;

public class WebDavFileStore extends NetListing {
    /**
     * Kept here as well as passed to the base class, for use in the DAO queries below.
     */
    private int accountId;

    public WebDavFileStore(int accountId) {
        super(accountId);
        this.accountId = accountId;
    }

    @Override
    protected FileInfo createItem(String path, int accountId) {
        return new WebDavFile(path, accountId);
    }

    /**
     * Moves the cached row of oldPath to fileInfo's path: the row is deleted, then saved again
     * with the new name, path and the id of the cached row at the new parent path. That parent row
     * must exist, since its id is read without a null check.
     */
    @Override
    public void setEntry(String oldPath, FileInfo fileInfo) {
        WebDavFileQuery fileHelper = DaoManager.getTaskDao();
        WebDavFileEntity webDavFile = (WebDavFileEntity) fileHelper.queryBuilder().where(WebDavFileDao.Properties.path.eq(oldPath), WebDavFileDao.Properties.accountId.eq(this.accountId)).unique();
        if (webDavFile != null) {
            fileHelper.delete(webDavFile);
            WebDavFileEntity parent = (WebDavFileEntity) fileHelper.queryBuilder().where(WebDavFileDao.Properties.path.eq(FileUtils.getParentPath(fileInfo.getPath3())), WebDavFileDao.Properties.accountId.eq(Integer.valueOf(this.accountId))).unique();
            webDavFile.setParentId(parent.getId());
            webDavFile.setName(fileInfo.getName());
            webDavFile.setPath(fileInfo.getPath3());
            fileHelper.save(webDavFile);
        }
        // With oldPath "/a", the pattern "/a/%" removes "/a/x" and "/a/x/y" but not "/ab"; those
        // entries are fetched from the server again on the next listing.
        if (fileInfo.isDirectory()) {
            // drop cached children of the old folder path
            fileHelper.queryBuilder().where(WebDavFileDao.Properties.path.like(oldPath + "/%"), WebDavFileDao.Properties.accountId.eq(this.accountId)).buildDelete()
                    .forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Removes the cached row at path and, for a folder, every row below it, limited to this
     * account.
     */
    @Override
    public void setOption(String path, boolean isFolder) {
        DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.path.eq(path), WebDavFileDao.Properties.accountId.eq(this.accountId)).buildDelete()
                .forCurrentThread().executeDeleteWithoutDetachingEntities();
        if (isFolder) {
            DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.path.like(path + "/%"), WebDavFileDao.Properties.accountId.eq(this.accountId)).buildDelete()
                    .forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Every account starts at "/", which WebDavFile turns into its saved root row.
     */
    @Override
    protected String defaultPathFor(int accountId) {
        return "/";
    }

    @Override
    public void clearCache() {
    }

    /**
     * Deletes only the direct children of the cached row at rootPath, which makes the next
     * WebDavFile.listChildren for that folder fetch from the server; deeper rows stay.
     */
    @Override
    protected void onPathChanged(String rootPath) {
        WebDavFileEntity webDavFile = (WebDavFileEntity) DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.accountId.eq(this.accountId), WebDavFileDao.Properties.path.eq(rootPath)).unique();
        if (webDavFile != null) {
            DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.accountId.eq(this.accountId), WebDavFileDao.Properties.parentId.eq(webDavFile.getId())).buildDelete()
                    .forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Deletes every cached row whose path matches rootPath plus "/%", for any account; the row at
     * rootPath itself stays.
     */
    @Override
    public void logout(String rootPath) {
        DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.path.like(rootPath + "/%")).buildDelete()
                .forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The level is stored per account id in the map shared through WebDavClient.
     */
    @Override
    public void setLevel(int level) {
        WebDavClient.getStatusCodes().put(this.accountId, level);
    }

    @Override
    public int getLevel() {
        return WebDavClient.getStatusCodes().get(this.accountId);
    }

    /**
     * rootPath is the item's current path, and newName is passed to renameTo2 as the full new
     * path. On success, the entry at pos is replaced by the renamed object, its cached row is
     * moved and 1 is returned; on failure it returns 2 and leaves items unchanged.
     */
    @Override
    public int renameItem(String rootPath, int pos, String newName) {
        FileInfo f = new WebDavFile(rootPath, this.accountId);
        boolean rs = f.renameTo2(newName);
        if (rs) {
            this.items.remove(pos);
            this.items.add(pos, f);
            setEntry(rootPath, f);
            return 1;
        }
        return 2;
    }

    /**
     * Saves a new cached row copied from fileInfo, taking the parent and account ids through
     * getProperties; Bundle gives 0 for a key it lacks. path and isfolder are not read, and a null
     * fileInfo is ignored.
     */
    @Override
    public void traverseParallel(FileInfo fileInfo, String path, boolean isfolder) {
        if (fileInfo == null) {
            return;
        }
        WebDavFileEntity webDavFile = new WebDavFileEntity();
        webDavFile.setIsFolder(Boolean.valueOf(fileInfo.isDirectory()));
        webDavFile.setModifiedTime(Long.valueOf(fileInfo.getModifiedTime()));
        webDavFile.setPath(fileInfo.getPath3());
        webDavFile.setName(fileInfo.getName());
        webDavFile.setSize(Long.valueOf(fileInfo.getSize2()));
        webDavFile.setMimeType(fileInfo.getMimeType());
        Bundle parentIdBundle = fileInfo.getProperties("parent_id");
        Bundle accountIdBundle = fileInfo.getProperties("account_id");
        webDavFile.setParentId(Long.valueOf(parentIdBundle.getLong("parent_id")));
        webDavFile.setAccountId(Integer.valueOf(accountIdBundle.getInt("account_id")));
        WebDavFileQuery fileHelper = DaoManager.getTaskDao();
        fileHelper.save(webDavFile);
    }
}
