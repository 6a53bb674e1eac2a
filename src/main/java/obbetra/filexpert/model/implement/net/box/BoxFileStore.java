/*
 * Plugs Box into the generic network listing: items are BoxFile objects and each account starts at
 * "/". A path change clears that folder's cached children, so the next BoxFile.listChildren
 * reloads them from Box. It also forwards logout to the cache DAO and keeps a per-account level in
 * the status-code map of BoxApi.
 */
package obbetra.filexpert.model.implement.net.box;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.orm.dao.ORMFile;
import obbetra.filexpert.orm.dao.base.BoxFileDao;
import obbetra.filexpert.orm.manager.DaoManager;

public class BoxFileStore extends NetListing {

    public BoxFileStore(int accountId) {
        super(accountId);
    }

    @Override
    protected FileInfo createItem(String fullPath, int account) {
        // Each path is resolved through BoxFile, which may create the root row or return an
        // unsaved entry.
        return new BoxFile(fullPath, account);
    }

    @Override
    protected String defaultPathFor(int account) {
        return "/";
    }


    // Drops the cached children of the entry stored at this path.
    @Override
    protected void onPathChanged(String fullPath) {
        // Only the first row matching path and account is used; its children, found by its Box
        // file id, are deleted, while the row itself stays.
        List<ORMFile> yandexFiles = DaoManager.getUploadDao().queryBuilder().where(
                BoxFileDao.Properties.accountId.eq(accountId),BoxFileDao.Properties.path.eq(fullPath))
                .list();
        if (yandexFiles != null && yandexFiles.size() > 0) {
            ORMFile yandexFile = yandexFiles.get(0);
            DaoManager.getUploadDao().queryBuilder().where(BoxFileDao.Properties.accountId.eq(accountId),BoxFileDao.Properties.parentId.eq(yandexFile.getFileId()))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }


    @Override
    public void setEntry(String property, FileInfo fileInfo) {

    }

    @Override
    public void traverseParallel(FileInfo fileInfo, String filter, boolean containSub) {

    }

    @Override
    public void clearCache() {

    }

    @Override
    public void setOption(String key, boolean value) {

    }

    @Override
    public void logout(String accountName) {
        // Cached file rows are cleared by account name rather than by account id.
        DaoManager.getUploadDao().clearAccount(accountName);
    }

    @Override
    public void setLevel(int level) {
        // The level is kept in the status-code map of BoxApi under this store's account id, so all
        // stores for the same account see one value, which getLevel reads back.
        BoxApi.getStatusCodes().put(accountId,level);
    }

    @Override
    public int getLevel() {
        return BoxApi.getStatusCodes().get(accountId);
    }
}
