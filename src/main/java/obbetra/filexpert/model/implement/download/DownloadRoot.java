/*
 * Acts as the file data store for the download view. It answers name searches from the transfer
 * DAO, writes renames back to stored records, and builds a DownloadFile for every path.
 */
package obbetra.filexpert.model.implement.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.orm.dao.FileSyncRecord;
import obbetra.filexpert.orm.dao.base.DownloadedFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.manager.queries.DownloadedFileQuery;

public class DownloadRoot extends FileDataStore {

    public DownloadRoot(int pathStyle) {
        super(pathStyle);
    }

    @Override
    public List listItems(int limitStyle, String... params) {
        // Requires at least one parameter. The key is wrapped for a substring LIKE match, so "rep"
        // becomes "%rep%", and a % or _ inside the key works as a wildcard.
        String keyStr = "%".concat(params[0]).concat("%");
        List<FileSyncRecord> list = DaoManager.getTransferDao().createQueryBuilder()
                .where(DownloadedFileDao.Properties.Name.like(keyStr)).list();
        List<FileInfo> children = new ArrayList<>();
        FileInfo info;
        for (FileSyncRecord record : list) {
            File file = new File(record.getPath());
            // Search results prune records for missing files just as listChildren does.
            if (!file.exists()) {
                DaoManager.getTransferDao().delete(record);
            } else {
                info = new DownloadFile(record);
                children.add(info);
            }
        }
        return children;
    }

    @Override
    public void setEntry(String realPath, FileInfo fileInfo) {
        DownloadedFileQuery dao = DaoManager.getTransferDao();
        // Matches the old path exactly. When no record exists nothing is written, and the new name
        // and path are taken from fileInfo, which must already hold the renamed values.
        FileSyncRecord record = (FileSyncRecord) dao.createQueryBuilder()
                .where(DownloadedFileDao.Properties.Path.eq(realPath)).unique();
        if (record != null) {
            record.setName(fileInfo.getName());
            record.setPath(fileInfo.getPath3());
            dao.update(record);
        }
    }

    @Override
    protected FileInfo createItem(String path, int stlye) {
        return new DownloadFile(path);
    }

    @Override
    protected String defaultPathFor(int stlye) {
        return "/";
    }
}
