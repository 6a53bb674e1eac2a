/*
 * Lists one OneDrive account's folders for NetListing, starting at "/" and creating an
 * OneDriveFile for each path. Most methods keep the local ScanResult cache consistent after
 * changes: they drop a folder's cached children when the path changes, rewrite a renamed row,
 * store a new child row, or delete rows by item id, parent id or path prefix. accountId and items
 * come from NetListing, and cache queries are filtered by accountId except where noted.
 */
package obbetra.filexpert.model.implement.net.onedrive;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.orm.dao.ScanResult;
import obbetra.filexpert.orm.dao.base.OneDriveFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.ThumbQuery;

public class OneDriveFileStore extends NetListing {

    public OneDriveFileStore(int permission) {
        super(permission);
    }

    @Override
    protected String defaultPathFor(int permission) {
        return "/";
    }

    @Override
    protected FileInfo createItem(String path, int permission) {
        return new OneDriveFile(path, permission);
    }

    @Override
    protected void onPathChanged(String oldPath) {

        // Drops the cached children of the folder stored at oldPath
        List<ScanResult> matchedList = DaoManager.getRecordDao().createQueryBuilder()
                .where(OneDriveFileDao.Properties.Rating.eq(accountId),
                        OneDriveFileDao.Properties.Artist.eq(oldPath)).list();

        if(matchedList != null && matchedList.size() > 0){
            ScanResult matched = matchedList.get(0);
            String recordId = matched.getSourceUrl();
            DaoManager.getRecordDao().createQueryBuilder()
                    .where(OneDriveFileDao.Properties.Rating.eq(accountId),
                            OneDriveFileDao.Properties.ParentId.eq(recordId)).buildDelete()
                    .forCurrentThread().executeDeleteWithoutDetachingEntities();
        }

    }

    @Override
    public int renameItem(String oldPath, int posInListing, String newPath) {

        // The item is rebuilt from oldPath, which looks up the cached row. The rename runs on the
        // server, and only on success is the listing entry at posInListing swapped and the cache
        // rewritten. Returns 1 on success and 2 on failure.
        FileInfo changed = new OneDriveFile(oldPath, accountId);
        if (changed.renameTo2(newPath)) {
            items.remove(posInListing);
            items.add(posInListing, changed);
            setEntry(oldPath, changed);
            return 1;
        }
        return 2;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void logout(String postfix) {
        // Deletes cached rows whose path starts with postfix plus "/" for every account. For
        // example, postfix "/Docs" removes "/Docs/a.txt" and "/Docs/x/b.txt" but not the "/Docs"
        // row itself.
        DaoManager.getRecordDao().createQueryBuilder()
                .where(OneDriveFileDao.Properties.Artist.like(postfix.concat("/%")))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void traverseParallel(FileInfo child, String astrExclude, boolean directory) {

        if (child == null) return;

        // Copies the child's fields into a fresh row using the same field mapping as OneDriveFile;
        // the account, item and parent ids come from its property bundles.
        ScanResult single = new ScanResult();
        single.setAlbum(child.getMimeType());
        single.setArtist(child.getPath3());

        single.setStarred(child.isDirectory());
        single.setDuration(child.getSize2());
        single.setTitle(child.getName());
        single.setFileSize(child.getModifiedTime());

        single.setRating(child.getProperties("account_id").getInt("account_id"));
        single.setSourceUrl(child.getProperties("file_id").getString("file_id"));
        single.setGenre(child.getProperties("parent_id").getString("parent_id"));
        DaoManager.getRecordDao().insertOrReplace(single);
    }

    @Override
    public void setEntry(String path, FileInfo item) {

        ScanResult result;
        ThumbQuery recordDao = DaoManager.getRecordDao();
        // The row is looked up by the old path for this account, then deleted and reinserted with
        // the item's new parent id, name and path.
        result = (ScanResult) recordDao.createQueryBuilder()
                .where(OneDriveFileDao.Properties.Rating.eq(accountId),
                        OneDriveFileDao.Properties.Artist.eq(path)).unique();
        if(result != null){
            recordDao.delete(result);
            result.setGenre(item.getProperties("parent_id").getString("parent_id"));
            result.setTitle(item.getName());
            result.setArtist(item.getPath3());
            recordDao.insertOrReplace(result);
        }
        // For a folder, cached children are dropped by its item id across all accounts, so they
        // are fetched again on the next listing.
        if(item.isDirectory()){
            recordDao.createQueryBuilder()
                    .where(OneDriveFileDao.Properties.ParentId.eq(
                            item.getProperties("file_id").getString("file_id"))).buildDelete()
                    .forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public void setOption(String fileId, boolean remove) {

        // Removes rows whose FileId equals fileId; with remove set, it also removes the rows whose
        // parent id is fileId.
        DaoManager.getRecordDao().createQueryBuilder()
                .where(OneDriveFileDao.Properties.FileId.eq(fileId)).buildDelete()
                .forCurrentThread().executeDeleteWithoutDetachingEntities();

        if(remove){
            DaoManager.getRecordDao().createQueryBuilder()
                    .where(OneDriveFileDao.Properties.ParentId.eq(fileId)).buildDelete()
                    .forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Sets the level.
     *
     * @param level The new level
     */
    @Override
    public void setLevel(int level){
        // The level is kept in OneDriveApi's shared status map under this account id, so every
        // store for the same account reads and writes the same value.
        OneDriveApi.getStatusMap().put(accountId,level);
    }

    /**
     * Gets the level.
     *
     * @return The level
     */
    @Override
    public int getLevel(){
        // Reads the value that setLevel stored for this account id in the shared map.
        return OneDriveApi.getStatusMap().get(accountId);
    }
}
