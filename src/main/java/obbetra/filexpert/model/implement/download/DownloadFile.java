/*
 * Lists downloaded files from the transfer DAO as one flat list. Each listing first adds records
 * for new top-level files in the public downloads directory, then loads every record, skips hidden
 * names unless asked, and deletes records whose files no longer exist. A path-based instance
 * reuses a stored record when one matches and otherwise reads the file's attributes. Every entry,
 * including the "/" root, reports itself as a non-directory.
 */
package obbetra.filexpert.model.implement.download;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.orm.dao.FileSyncRecord;
import obbetra.filexpert.orm.dao.base.DownloadedFileDao;
import obbetra.filexpert.orm.manager.DaoManager;

public class DownloadFile extends PathBackedFile {

    /**
     * Backing record for every getter; the mime type is stored in its etag field.
     */
    private FileSyncRecord entity;

    public DownloadFile( String representation) {
        super();
        // The root record sets only path, name and time; size and etag stay unset.
        if ("/".equals(representation)) {
            entity = new FileSyncRecord();
            entity.setPath("/");
            entity.setName(context.getString(R.string.xi));
            entity.setModified(DateUtils.currentTimeMillis());
        } else {
            // Looks up the stored record whose path matches exactly.
            entity = (FileSyncRecord) DaoManager.getTransferDao().createQueryBuilder()
                    .where(DownloadedFileDao.Properties.Path.in(representation)).unique();
            if (entity == null) {
                // The fallback record is built from file attributes and is not inserted into the
                // DAO.
                File file = new File(representation);
                entity = new FileSyncRecord();
                entity.setSize(file.length());
                entity.setPath(representation);
                entity.setModified(file.lastModified());
                entity.setEtag(FileUtils.getMimeType(file.getName()));
                entity.setName(file.getName());
            }
        }
    }

    public DownloadFile(FileSyncRecord entity) {
        super();
        this.entity = entity;
    }

    /**
     * Inserts a new record for each regular file directly inside the public downloads directory
     * whose path has no record yet.
     * Subdirectories are neither recorded nor walked. A null or missing directory, or an empty
     * listing, adds nothing.
     */
    private void scanDownloads() {
        // Records every file of the public downloads directory.
        final File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (path != null && path.exists()) {
            // Only regular files pass, so subdirectories and their contents are never scanned.
            File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Runs one DAO query per file to skip paths that already have a record, so
                    // repeated scans add no duplicates.
                    if (!DaoManager.getTransferDao().createQueryBuilder()
                            .where(DownloadedFileDao.Properties.Path.in(file.getPath())).list().isEmpty()) {
                        continue;
                    }
                    FileSyncRecord record = new FileSyncRecord();
                    record.setName(file.getName());
                    record.setEtag(FileUtils.getMimeType(file.getName()));
                    record.setPath(file.getPath());
                    record.setSize(file.length());
                    record.setModified(file.lastModified());
                    DaoManager.getTransferDao().insert(record);
                }
            }
        }
    }

    @Override
    public Bitmap getThumbnail(boolean force) {
        // The thumbnail is chosen from the stored mime type and the file path, with force passed
        // straight through.
        Bitmap bitmap = ThumbnailLoader.getThumbnail(context, entity.getEtag(), entity.getPath(), force);
        return bitmap;
    }

    @Override
    public Bundle getProperties(String fileContent) {
        Bundle bundle = new Bundle();
        switch (fileContent) {
            case "operation_permission":
                // Every download, including the root, gets the same file permission.
                bundle.putString(fileContent, PermissionUtils.getPermission(true, false));
                break;
        }
        return bundle;
    }

    @Override
    public String getName() {
        return entity.getName();
    }

    @Override
    public String getPath3() {
        return entity.getPath();
    }

    @Override
    public List listChildren( boolean threadMonitor) {
        // Scanning first lets files that just appeared in the downloads folder show in this same
        // listing.
        scanDownloads();
        List<FileInfo> children = new ArrayList<>();
        FileInfo info;
        // Loads all records whatever this instance's path is, so the listing is the same for any
        // DownloadFile.
        List<FileSyncRecord> entities = DaoManager.getTransferDao().loadAll();
        for (FileSyncRecord entity : entities) {
            if (!threadMonitor && entity.getName().startsWith(".")) {
                continue;
            }
            File file = new File(entity.getPath());
            if (!file.exists()) {
                // Records for vanished files are removed as a side effect of listing.
                DaoManager.getTransferDao().delete(entity);
            } else {
                info = new DownloadFile(entity);
                children.add(info);
            }
        }
        return children;
    }

    @Override
    public boolean renameTo2(String filename) {
        // Updates only the in-memory record; DownloadRoot.setEntry writes the new name and path to
        // the DAO.
        boolean succ = super.renameTo2(filename);
        if (succ) {
            entity.setName(FileUtils.getName(filename));
            entity.setPath(filename);
        }
        return succ;
    }

    @Override
    public int countChildren(boolean threadMonitor) {
        return 0;
    }

    @Override
    public long getModifiedTime() {
        return entity.getModified();
    }

    @Override
    public long getSize2() {
        // Any exception from the record's size yields 0.
        try {
            return entity.getSize();
        } catch (Exception ex) {
            return 0L;
        }
    }

    @Override
    public String getMimeType() {
        return entity.getEtag();
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    protected String getPath2() {
        return entity.getPath();
    }
}
