/*
 * Keeps a local cache of remote SMB listing entries as TransferTask rows, keyed by normalized path
 * and account id, and maps listing operations onto that cache. traverseParallel writes entries and
 * setEntry moves them after a rename. onPathChanged removes a directory's children by parent id,
 * and setOption removes one path or everything under it by path prefix. Items themselves are
 * SmbFile objects built by createItem, and the per-account level lives in SmbManager's shared
 * table.
 */
package obbetra.filexpert.model.implement.net.smb;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.orm.dao.TransferTask;
import obbetra.filexpert.orm.dao.base.FeSmbFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.SmbFileQuery;
import obbetra.filexpert.util2.FileUtils;

public class SmbFileSystem extends NetListing {
    public SmbFileSystem(int entryIndex) {
        super(entryIndex);
    }

    @Override
    public void traverseParallel(FileInfo file, String destination, boolean rename) {
        if (null != file) {
            TransferTask f = new TransferTask();
            f.setDirectory(file.isDirectory());
            f.setModifiedTime(file.getModifiedTime());
            f.setPath(FileUtils.normalizePath(file.getPath3()));
            f.setName(file.getName());
            f.setSize(file.getSize2());
            f.setMimeType(file.getMimeType());
            long parent_id = file.getProperties("parent_id").getLong("parent_id");
            int accountid = file.getProperties("account_id").getInt("account_id");
            f.setParentId(parent_id);
            f.setAccountId(accountid);
            DaoManager.getAccountDao().insertOrReplace(f);
        }
    }

    @Override
    public void setEntry(String path, FileInfo nf) {
        SmbFileQuery dao = DaoManager.getAccountDao();
        // Normalizing first lets the lookup match rows stored through normalizePath in
        // traverseParallel.
        path = FileUtils.normalizePath(path);
        TransferTask smbFile_copy = (TransferTask) dao.createQueryBuilder().where(FeSmbFileDao.Properties.Path.eq(path), FeSmbFileDao.Properties.AccountId.eq(accountId)).unique();
        if (smbFile_copy != null) {
            // The row is deleted before it is reinserted with the new name and path, so the cached
            // entry moves rather than being duplicated.
            dao.delete(smbFile_copy);
            smbFile_copy.setParentId(smbFile_copy.getParentId());
            smbFile_copy.setName(nf.getName());
            smbFile_copy.setPath(FileUtils.normalizePath(nf.getPath3()));
            dao.insertOrReplace(smbFile_copy);
        }
        // For a directory, every cached descendant of the old path is dropped. The pattern old +
        // "/%" matches /a/b/c under /a/b but not /a/bc.
        if (nf.isDirectory()) {
            dao.createQueryBuilder().where(FeSmbFileDao.Properties.Path.like(path.concat("/%")), FeSmbFileDao.Properties.AccountId.eq(accountId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    protected FileInfo createItem(String path, int mode) {
        return new SmbFile(path,mode);
    }

    @Override
    protected String defaultPathFor(int mode) {
        return "/";
    }

    @Override
    protected void onPathChanged(String path){
        String key = FileUtils.normalizePath(path);
        SmbFileQuery dao = DaoManager.getAccountDao();
        TransferTask f = (TransferTask) dao.createQueryBuilder().where(FeSmbFileDao.Properties.AccountId.eq(accountId), FeSmbFileDao.Properties.Path.eq(key)).unique();
        if (f != null) {
            dao.createQueryBuilder().where(FeSmbFileDao.Properties.AccountId.eq(accountId), FeSmbFileDao.Properties.ParentId.eq(f.getId())).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public int renameItem(String path, int position, String displayName) {
        // Renames on the server first, treating displayName as the full new path. Only on success
        // are the list slot at position and the cache updated and 1 returned; otherwise the result
        // is 2.
        FileInfo smbFile_copy = createItem(path,accountId);
        String newPath = FileUtils.normalizePath(displayName);
        if (smbFile_copy.renameTo2(newPath)) {
            // Removing and adding at the same index keeps the list order unchanged.
            items.remove(position);
            items.add(position,createItem(newPath,accountId));
            setEntry(path, createItem(newPath,accountId));
            return 1;
        }
        return 2;
    }

    @Override
    public void setOption(String key, boolean recusive) {
        key = FileUtils.normalizePath(key);
        // Recursive mode removes only descendants (key + "/%"), not the row at key itself.
        // Non-recursive mode removes just the exact row.
        if (recusive) {
            SmbFileQuery dao = DaoManager.getAccountDao();
            dao.createQueryBuilder().where(FeSmbFileDao.Properties.Path.like(key.concat("/%")), FeSmbFileDao.Properties.AccountId.eq(accountId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            DaoManager.getAccountDao().createQueryBuilder().where(FeSmbFileDao.Properties.Path.eq(key), FeSmbFileDao.Properties.AccountId.eq(accountId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void logout(String key) {
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void setLevel(int level) {
        // The level is stored per account in SmbManager's shared table, so other listings for the
        // same account see the same value.
        SmbManager.getMode().put(accountId, level);
    }

    @Override
    public int getLevel() {
        // SparseIntArray.get returns 0 for an account that never had setLevel or reloadSorted
        // called.
        return SmbManager.getMode().get(accountId);
    }
}
