/*
 * Presents documents as a two-level virtual tree. The root "/" lists one category folder for each
 * row of sTypes, and each category lists the non-directory rows of the log DAO whose mime type
 * belongs to that category's document type. Every instance is backed by a SearchEntity: the root
 * and category entries are built in memory, and other paths are loaded from the DAO or read from
 * the file system. The static countCache is shared by all instances: buildTypeEntry fills it the
 * first time a category is shown, listChildren overwrites it, and getProperties reads it. inFolder
 * is set only by listChildren, so the permission string for a directory depends on the last
 * listing done on that same instance.
 */
package obbetra.filexpert.model.implement.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import obbetra.filexpert.FeApplication;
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

public class DocumentFolder extends PathBackedFile {
    /**
     * Backing record; every getter reads from it, and renameTo2 rewrites its name and path in
     * memory.
     */
    private SearchEntity entity;
    /**
     * Starts false; listChildren sets it false after listing the root and true after listing a
     * category, and getProperties passes it to the directory permission.
     */
    private boolean inFolder;

    /**
     * Read once when the class loads, so the application instance must already exist before
     * DocumentFolder is first touched.
     */
    private static final Context appContext = FeApplication.getInstance();
    /**
     * Maps a category's virtual path (the second element of an sTypes row) to the whole row; the
     * second static block fills it.
     */
    private static ArrayMap<String, String[]> typeMap = new ArrayMap<>();
    /**
     * Virtual category path mapped to the number of matching document rows, kept across instances
     * for as long as the class stays loaded.
     */
    private static ArrayMap<String, Long> countCache;

    /**
     * Each row is {display name, virtual path "/" + name, document type key}, and the row order is
     * the order of the categories under the root.
     */
    private static final String[][] sTypes;

    static {
        // Must stay above the second static block, because Java runs static initializers in
        // textual order and typeMap is built from sTypes.
        sTypes = new String[][]{
                new String[]{appContext.getString(R.string.bb), "/" + appContext.getString(R.string.bb), "allTextType"},
                new String[]{appContext.getString(R.string.a7n), "/" + appContext.getString(R.string.a7n), "wordType"},
                new String[]{appContext.getString(R.string.a2p), "/" + appContext.getString(R.string.a2p), "excelType"},
                new String[]{appContext.getString(R.string.a3w), "/" + appContext.getString(R.string.a3w), "powerPointType"},
                new String[]{appContext.getString(R.string.a3v), "/" + appContext.getString(R.string.a3v), "pdfType"},
                new String[]{appContext.getString(R.string.oe), "/" + appContext.getString(R.string.oe), "otherTextType"}
        };
    }

    static {
        typeMap = new ArrayMap<>();
        for (String[] subType : sTypes) {
            typeMap.put(subType[1], subType);
        }
        countCache = new ArrayMap<>();
    }

    public DocumentFolder(String representation) {
        super();
        // The root and known category paths get an in-memory entity; any other string is treated
        // as a real file path.
        if ("/".equals(representation) || typeMap.containsKey(representation)) {
            entity = buildEntry(representation);
        } else {
            // When no stored row matches the path, the result is null and the entry falls back to
            // the file's own attributes.
            entity = (SearchEntity) DaoManager.getLogDao().createQueryBuilder()
                    .where(SearchDao.Properties.Path.in(representation)).unique();
            if (entity == null) {
                // The fallback entity is not inserted into the DAO.
                entity = fromFile(representation);
            }
        }
    }

    public DocumentFolder(SearchEntity entity) {
        super();
        this.entity = entity;
    }

    /**
     * Category entries carry zero size and modified time. The count is queried only when the path
     * is not yet cached, so a later change to the DAO is not reflected here until listChildren for
     * that category overwrites the value.
     */
    private SearchEntity buildTypeEntry(String name, String relativePath, String docType) {
        SearchEntity entry = new SearchEntity();
        entry.setName(name);
        entry.setPath(relativePath);
        entry.setIsDirectory(true);
        entry.setModified(0L);
        entry.setMimeType("folder");
        entry.setFileType(docType);
        entry.setSize(0L);
        if (!countCache.containsKey(relativePath)) {
            FileEntityConverter dao = DaoManager.getLogDao();
            // Uses the same mime and non-directory filter as listChildren, so both count the same
            // set of rows.
            long size = dao.createQueryBuilder()
                    .where(SearchDao.Properties.MimeType.in(PermissionUtils.getDocumentMimeTypes(docType)),
                            SearchDao.Properties.IsDirectory.eq(false)).count();
            countCache.put(relativePath, size);
        }
        return entry;
    }

    /**
     * Appends one category folder for each sTypes row, in array order.
     */
    private void addTypeEntries(List<FileInfo> children) {
        for (String[] subType : DocumentFolder.sTypes) {
            SearchEntity entity = buildTypeEntry(subType[0], subType[1], subType[2]);
            FileInfo info = new DocumentFolder(entity);
            children.add(info);
        }
    }

    /**
     * A null id leaves the entity unlinked from any stored row. For a path that does not exist,
     * File reports length 0, lastModified 0 and not a directory, so the mime type comes from the
     * name.
     */
    private SearchEntity fromFile(String filePath) {
        File file = new File(filePath);
        SearchEntity entity = new SearchEntity();
        entity.setId((Long) null);
        String name = file.getName();
        boolean isDir = file.isDirectory();
        entity.setName(name);
        String etag = isDir ? "folder" : FileUtils.getMimeType(name);
        entity.setMimeType(etag);
        entity.setFileType(FileUtils.getFileType(name));
        entity.setSize(file.length());
        entity.setIsDirectory(file.isDirectory());
        entity.setModified(file.lastModified());
        entity.setPath(filePath);
        return entity;
    }

    /**
     * Precondition: representation is "/" or a typeMap key, which the constructor checks first;
     * any other key gives a null row here. The root gets no file type, and both kinds use the
     * current time rather than the 0 used by buildTypeEntry.
     */
    private SearchEntity buildEntry( String representation) {
        SearchEntity entity = new SearchEntity();
        if ("/".equals(representation)) {
            entity.setName(appContext.getString(R.string.f5));
            entity.setPath("/");
        } else {
            String[] subType = typeMap.get(representation);
            entity.setName(subType[0]);
            entity.setPath(subType[1]);
            entity.setFileType(subType[2]);
        }
        entity.setModified(DateUtils.currentTimeMillis());
        entity.setMimeType("folder");
        entity.setIsDirectory(true);
        entity.setSize(0L);
        return entity;
    }

    @Override
    public Bitmap getThumbnail(boolean force) {
        return null;
    }

    @Override
    public Bundle getProperties(String fileContent) {
        Bundle bundle = new Bundle();
        // A switch on a null String throws NullPointerException; keys other than the two cases
        // return an empty bundle.
        switch (fileContent) {
            case "operation_permission":
                // Directories pass inFolder as a third argument, while files use the two-argument
                // form.
                if (entity.getIsDirectory()) {
                    bundle.putString(fileContent, PermissionUtils.getPermission(false, false, inFolder));
                } else {
                    bundle.putString(fileContent, PermissionUtils.getPermission(true, false));
                }
                break;
            case "all_children_count":
                // Listing the root stores no count for "/", so the root's bundle stays empty
                // unless something else cached that path.
                Long count = countCache.get(entity.getPath());
                if (entity.getIsDirectory() && count != null) {
                    bundle.putLong(fileContent, count);
                }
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
    public List listChildren(boolean showHidden) {
        List<FileInfo> children = new ArrayList<>();
        // A null entity yields an empty list and leaves inFolder unchanged.
        if (entity != null) {
            String path = entity.getPath();
            if ("/".equals(path)) {
                inFolder = false;
                addTypeEntries(children);
            } else {
                FileEntityConverter dao = DaoManager.getLogDao();
                inFolder = true;
                // Queries by this category's file type, so a document row is listed under each
                // category whose mime list contains its type.
                List<SearchEntity> list = dao.createQueryBuilder()
                        .where(SearchDao.Properties.MimeType.in(PermissionUtils.getDocumentMimeTypes(entity.getFileType())),
                                SearchDao.Properties.IsDirectory.eq(false)).list();
                for (SearchEntity item : list) {
                    // Hidden rows are skipped before the existence check, so a hidden row whose
                    // file is gone is not deleted while hidden rows are suppressed.
                    if (!showHidden && item.getName().startsWith(".")) {
                        continue;
                    }
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        FileInfo info = new DocumentFolder(item);
                        children.add(info);
                    } else {
                        // Pruning happens during the listing itself, so calling listChildren
                        // changes the database.
                        dao.delete(item);
                    }
                }
                countCache.remove(path);
                // Stores the raw query size, which includes the hidden rows and the pruned rows
                // skipped above. For example, 5 rows with one hidden and one missing give 3
                // children but a cached count of 5.
                countCache.put(path, (long) list.size());
            }
        }
        return children;
    }

    @Override
    public boolean renameTo2(String filename) {
        // Only the in-memory entity follows the rename; the stored row keeps its old path here.
        boolean succ = super.renameTo2(filename);
        if (succ) {
            entity.setName(FileUtils.getName(filename));
            entity.setPath(filename);
        }
        return succ;
    }


    @Override
    public int countChildren(boolean threadMonitor) {
        // Always reports zero regardless of contents.
        return 0;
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
