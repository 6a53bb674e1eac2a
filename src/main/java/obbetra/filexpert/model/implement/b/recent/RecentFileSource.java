/*
 * Data store for the recent-open list, kept in the recent table through DaoManager. Recording an
 * entry deletes any row with the same path and inserts a fresh snapshot built by toRecord. Listing
 * matches rows by path prefix, drops rows whose files are gone and sorts by click time, newest
 * first.
 */
package obbetra.filexpert.model.implement.b.recent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.orm.dao.LabelEntity;
import obbetra.filexpert.orm.dao.base.RecentOpenDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.ArchiveUtils;

public class RecentFileSource extends FileDataStore {

    public RecentFileSource(int storeType) {
        super(storeType);
    }


    /**
     * Snapshot of a FileInfo for storage; directory is always stored as false, and the click time
     * is read from its click_time property.
     */
    private LabelEntity toRecord(FileInfo fileInfo) {
        LabelEntity record = new LabelEntity();
        record.setClickTime(Long.valueOf(fileInfo.getProperties("click_time").getLong("click_time")));
        record.setDirectory(Boolean.valueOf(false));
        record.setModifiedTime(Long.valueOf(fileInfo.getModifiedTime()));
        record.setMimeType(fileInfo.getMimeType());
        record.setName(fileInfo.getName());
        record.setPath(fileInfo.getPath3());
        record.setSize(Long.valueOf(fileInfo.getSize2()));
        return record;
    }

    @Override
    public List listItems(int key, String... pathByKey) {
        String filePath = pathByKey[0];
        // LIKE with filePath followed by % matches every row whose path starts with filePath, so
        // the default "/" returns all rows; a % or _ inside filePath also acts as a wildcard.
        List records = DaoManager.getRecentManager().queryBuilder()
                .where(RecentOpenDao.Properties.Path.like("".concat(filePath).concat("%"))).list();
        List files = new ArrayList();
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            LabelEntity labelEntity = (LabelEntity) iterator.next();
            File file = new File(labelEntity.getPath());
            if (!file.exists()) {
                DaoManager.getRecentManager().deleteRecord(labelEntity);
                continue;
            }
            files.add(new RecentFile(labelEntity));
        }
        return files;
    }

    /**
     * containerId and sortType are ignored; a non-null list is always ordered by click time,
     * newest first.
     */
    @Override
    protected void sortItems(List fileList, int containerId, int sortType) {
        if (fileList != null) {
            Collections.sort(fileList, new RecentClickComparator());
        }
    }

    @Override
    public void setEntry(String filePath, FileInfo fileInfo) {
        super.setEntry(filePath, fileInfo);
        DaoManager.getRecentManager()
                .queryBuilder()
                .where(RecentOpenDao.Properties.Path.eq(filePath))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
        // Deleting first and then inserting leaves a single fresh row for this path, carrying the
        // current click time.
        DaoManager.getRecentManager().insertRecord(toRecord(fileInfo));
    }

    /**
     * Archive paths open through ArchiveFactory with an empty second argument; all other paths
     * become RecentFile entries looked up by path.
     */
    @Override
    protected FileInfo createItem(String filePath, int storageSlot) {
        if (!ArchiveUtils.isArchiveFile(filePath)) {
            return new RecentFile(context,filePath);
        } else {
            return ArchiveFactory.open(filePath, "");
        }
    }

    /**
     * After the base handling, removes the row for that path whatever isSet is.
     */
    @Override
    public void setOption(String fileName, boolean isSet) {
        super.setOption(fileName, isSet);
        DaoManager.getRecentManager()
                .queryBuilder()
                .where(RecentOpenDao.Properties.Path.eq(fileName))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    @Override
    protected String defaultPathFor(int key) {
        return "/";
    }

    /**
     * Deletes all recent rows in the table, not only an in-memory cache.
     */
    @Override
    public void clearCache() {
        DaoManager.getRecentManager().clearRecords();
    }

    public void deleteLabelFile(String displayPath) {
        DaoManager.getRecentManager().queryBuilder().where(RecentOpenDao.Properties.Path.eq(displayPath))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }
}
