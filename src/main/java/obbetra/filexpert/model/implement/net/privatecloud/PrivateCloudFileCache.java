/*
 * Keeps a database cache of private cloud file entries, stored as BoxFileVersion rows in the share
 * DAO, next to the listing it extends. traverseParallel inserts one row per file. onPathChanged,
 * setOption and logout delete cached rows. renameItem renames a file remotely and then rewrites
 * its cached row through setEntry. Rows point to their folder through parentId, so one query can
 * delete a directory's children.
 */
package obbetra.filexpert.model.implement.net.privatecloud;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.orm.dao.BoxFileVersion;
import obbetra.filexpert.orm.dao.base.FePrivateCloudFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.PrivateCloudFileQuery;

public class PrivateCloudFileCache extends NetListing {

    public PrivateCloudFileCache(int fno) {
        super(fno);
    }

    /**
     * When renameTo2 succeeds, replaces the list item at pos with the renamed file, updates the
     * cache and returns 1. Otherwise it returns 2 and leaves both items and the cache unchanged.
     */
    @Override
    public int renameItem(String srcPathOrUri, int pos, String newName) {
        FileInfo file = new PrivateCloudFile(srcPathOrUri, accountId);
        boolean suc = file.renameTo2(newName);
        int result;
        if (suc) {
            items.remove(pos);
            items.add(pos, file);
            setEntry(srcPathOrUri, file);
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Replaces the row whose id matches by deleting it and reinserting it with the new parent id,
     * name and path from fi. When fi is a directory, every row whose parentId equals id is also
     * deleted, dropping its cached children.
     */
    @Override
    public void setEntry(String id, FileInfo fi) {
        PrivateCloudFileQuery query = DaoManager.getShareDao();
        BoxFileVersion oldEntry = (BoxFileVersion) query.createQueryBuilder()
                .where(FePrivateCloudFileDao.Properties.id.eq(id))
                .unique();
        if (oldEntry != null) {
            query.delete(oldEntry);
            oldEntry.setParentId(fi.getProperties("parent_id").getLong("parent_id"));
            oldEntry.setName(fi.getName());
            oldEntry.setPath(fi.getPath3());
            query.insertOrReplace(oldEntry);
        }
        if (fi.isDirectory()) {
            query.createQueryBuilder()
                    .where(FePrivateCloudFileDao.Properties.parentId.eq(id))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Deletes the row with this id and, when haveSub is true, also the rows whose parentId is the
     * same value.
     */
    @Override
    public void setOption(String path, boolean haveSub) {
        DaoManager.getShareDao().createQueryBuilder()
                .where(FePrivateCloudFileDao.Properties.id.eq(path))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        if (haveSub) {
            DaoManager.getShareDao().createQueryBuilder()
                    .where(FePrivateCloudFileDao.Properties.parentId.eq(path))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * A null f is ignored. parent_id and account_id come from the file's property bundles, and the
     * row is written with insertOrReplace, so it can replace an existing row.
     */
    @Override
    public void traverseParallel(FileInfo f, String path, boolean force) {
        if (f != null) {
            BoxFileVersion oldEntry = new BoxFileVersion();
            oldEntry.setIsFolder(f.isDirectory());
            oldEntry.setLastModified(f.getModifiedTime());
            oldEntry.setPath(f.getPath3());
            oldEntry.setName(f.getName());
            oldEntry.setSize(f.getSize2());
            oldEntry.setMimeType(f.getMimeType());
            oldEntry.setParentId(f.getProperties("parent_id").getLong("parent_id"));
            oldEntry.setAccountId(f.getProperties("account_id").getInt("account_id"));
            PrivateCloudFileQuery query = DaoManager.getShareDao();
            query.insertOrReplace(oldEntry);
        }
    }

    @Override
    protected FileInfo createItem(String path, int fno) {
        return new PrivateCloudFile(path, fno);
    }

    @Override
    protected String defaultPathFor(int fno) {
        return "/";
    }

    /**
     * Finds this account's cached row for the new path and deletes that account's rows whose
     * parentId is that row's id. Only the first match is used, and nothing is deleted when the
     * path has no row.
     */
    @Override
    protected void onPathChanged(String path) {
        PrivateCloudFileQuery query = DaoManager.getShareDao();
        List<BoxFileVersion> result = query.createQueryBuilder()
                .where(FePrivateCloudFileDao.Properties.accountId.eq(accountId),
                        FePrivateCloudFileDao.Properties.path.eq(path)).list();
        if (result != null) {
            if (result.size() > 0) {
                BoxFileVersion entry = result.get(0);
                DaoManager.getShareDao().createQueryBuilder()
                        .where(FePrivateCloudFileDao.Properties.accountId.eq(accountId),
                                FePrivateCloudFileDao.Properties.parentId.eq(entry.getId()))
                        .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    @Override
    public void setLevel(int level) {

    }

    @Override
    public void clearCache() {

    }

    /**
     * LIKE with path + "/%" removes every row below the path at any depth, but not the row for the
     * path itself. For "/a" it matches "/a/b" and "/a/b/c" but not "/ab".
     */
    @Override
    public void logout(String path) {
        DaoManager.getShareDao().createQueryBuilder()
                .where(FePrivateCloudFileDao.Properties.path.like(path.concat("/%")))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

    }

    /**
     * Reports the level held by RemoteFileClient rather than a value of its own.
     */
    @Override
    public int getLevel() {
        return RemoteFileClient.getLevel();
    }

}
