/*
 * Lists recently seen files as one flat list. It takes every log-DAO row whose mime type is in
 * PermissionUtils.recentMimeTypes, whatever this entry's path is. The "/" root is built in memory,
 * other paths are loaded from the DAO or from file attributes, and each listing deletes rows whose
 * files are gone.
 */
package obbetra.filexpert.model.implement.recent;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.FileEntityConverter;

public class RecentFile extends PathBackedFile {

    private SearchEntity entity;

    public RecentFile( String representation) {
        super();
        // The root entity sets path, directory flag, name and time only; it has no mime type or
        // size.
        if ("/".equals(representation)) {
            entity = new SearchEntity();
            entity.setPath("/");
            entity.setIsDirectory(true);
            entity.setName(context.getString(R.string.cx));
            entity.setModified(DateUtils.currentTimeMillis());
        } else {
            // Falls back to file attributes when no stored row has this exact path.
            entity = (SearchEntity) DaoManager.getLogDao().createQueryBuilder()
                    .where(SearchDao.Properties.Path.in(representation)).unique();
            if (entity == null) {
                entity = fromFile(new File(representation));
            }
        }
    }

    public RecentFile(SearchEntity entity) {
        super();
        this.entity = entity;
    }

    /**
     * The id stays null and the entity is not stored. For a missing file, File reports 0 for
     * length and lastModified.
     */
    private SearchEntity fromFile(File file) {
        SearchEntity entity = new SearchEntity();
        entity.setId((Long) null);
        entity.setModified(file.lastModified());
        boolean isDir = file.isDirectory();
        String name = file.getName();
        entity.setName(name);
        entity.setIsDirectory(isDir);
        if (isDir) {
            entity.setMimeType("folder");
        } else {
            entity.setMimeType(FileUtils.getMimeType(name));
        }
        entity.setFileType(FileUtils.getFileType(name));
        entity.setPath(file.getPath());
        entity.setSize(file.length());
        return entity;
    }

    @Override
    public Bitmap getThumbnail(boolean force) {
        // Recent entries never provide a thumbnail.
        return null;
    }

    @Override
    public Bundle getProperties(String fileContent) {
        Bundle bundle = new Bundle();
        switch (fileContent) {
            case "operation_permission":
                // All entries, including the root, get the same file permission string.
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
    public List listChildren(boolean threadMonitor) {
        List<FileInfo> children = new ArrayList<>();
        FileEntityConverter dao = DaoManager.getLogDao();
        // Unlike the document categories there is no directory filter, so every row whose mime
        // type is in the recent list is included.
        List<SearchEntity> entities = dao.createQueryBuilder()
                .where(SearchDao.Properties.MimeType.in(PermissionUtils.recentMimeTypes)).list();
        for (SearchEntity entity : entities) {
            // The flag acts as "show hidden", and hidden rows are skipped before the existence
            // check, so their records are never pruned while hidden.
            if (!threadMonitor && entity.getName().startsWith(".")) {
                continue;
            }
            File file = new File(entity.getPath());
            if (file.exists()) {
                FileInfo info = new RecentFile(entity);
                children.add(info);
            } else {
                // Deleting missing rows makes each listing change the log DAO.
                dao.delete(entity);
            }
        }
        return children;
    }

    @Override
    public boolean renameTo2(String filename) {
        // The rename is applied only to the in-memory entity, not to the stored row.
        boolean succ = super.renameTo2(filename);
        if (succ) {
            entity.setName(FileUtils.getName(filename));
            entity.setPath(filename);
        }
        return succ;
    }

    @Override
    public long getModifiedTime() {
        return entity.getModified();
    }

    @Override
    public long getSize2() {
        return entity.getSize();
    }

    @Override
    public String getMimeType() {
        return entity.getMimeType();
    }

    @Override
    public boolean isDirectory() {
        return entity.getIsDirectory();
    }

    @Override
    protected String getPath2() {
        return entity.getPath();
    }
}
