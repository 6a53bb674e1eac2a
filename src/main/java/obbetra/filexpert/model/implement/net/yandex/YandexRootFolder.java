/*
 * Supplies the Yandex listing to NetListing: items are YandexFile objects for a path and account,
 * and the level per account is kept in YandexDiskClient.getStatuses(), so it is shared by every
 * listing of that account. onPathChanged drops the cached children of a path so
 * YandexFile.listChildren fetches them again from the server. logout removes cached files by a
 * prefix built from the account name.
 */
package obbetra.filexpert.model.implement.net.yandex;

import android.text.TextUtils;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.orm.dao.base.YandexFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.YandexFileQuery;

public class YandexRootFolder extends NetListing {
    public YandexRootFolder(int id) {
        super(id);
    }

    @Override
    protected FileInfo createItem(String path, int id) {
        return new YandexFile(path, id);
    }

    @Override
    protected String defaultPathFor(int level) {
        return "/";
    }

    @Override
    public int getLevel() {
        // The level is read from the shared status map, keyed by this listing's accountId;
        // setLevel writes the same entry.
        return YandexDiskClient.getStatuses().get(accountId);
    }

    @Override
    protected void onPathChanged(String path) {
        List<obbetra.filexpert.orm.dao.YandexFile> files;
        YandexFileQuery query = DaoManager.getYandexFileDao();
        // At the root the children are the rows with parentId ".", the fileId YandexFile gives the
        // root.
        if ("/".equals(path)) {
            files = query.queryBuilder().where(YandexFileDao.Properties.AccountId.eq(accountId), YandexFileDao.Properties.ParentId.eq(".")).list();
            for (int i=0;i<files.size();i++){
                query.delete(files.get(i));
            }
        } else {
            // For other paths the folder's own row supplies its fileId and rows with that parentId
            // are deleted; only direct children go, and a path with no cached row makes
            // files.get(0) throw.
            files = query.queryBuilder().where(YandexFileDao.Properties.AccountId.eq(accountId), YandexFileDao.Properties.Path.eq(path)).list();
            obbetra.filexpert.orm.dao.YandexFile curFile = files.get(0);
            List<obbetra.filexpert.orm.dao.YandexFile> deleteParts = query.queryBuilder().
                    where(YandexFileDao.Properties.AccountId.eq(accountId), YandexFileDao.Properties.ParentId.eq(curFile.getFileId())).list();
            for (int i=0;i<deleteParts.size();i++){
                query.delete(deleteParts.get(i));
            }
        }
    }

    @Override
    public void setLevel(int level) {
        YandexDiskClient.getStatuses().put(accountId, level);
    }

    @Override
    public void traverseParallel(FileInfo baseEntry, String basePath, boolean isLevel2) {

    }

    @Override
    public void setEntry(String oldName, FileInfo cloneInfo) {

    }

    @Override
    public void setOption(String option, boolean ignore) {

    }

    @Override
    public void clearCache() {

    }

    @Override
    public void logout(String accountName) {
        if (!TextUtils.isEmpty(accountName)) {
            // A null or empty account name skips the delete.
            DaoManager.getYandexFileDao().deleteByPathPrefix(accountName);
        }
    }
}
