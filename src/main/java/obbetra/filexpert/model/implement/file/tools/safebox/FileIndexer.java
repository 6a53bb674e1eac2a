package obbetra.filexpert.model.implement.file.tools.safebox;

import java.io.File;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.orm.dao.SafeBox;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;

/**
 * Store for safe box entries. Every item it creates is a CachedFile, which the cast in traverseParallel
 * relies on.
 */
public class FileIndexer extends FileDataStore {
    private static final SafeBoxDatabase indexDao = SafeBoxDatabase.getInstance();

    public FileIndexer(int loadType) {
        super(loadType);
    }

    // Refreshes the stored record of an entry from the file at the given path.
    @Override
    public void traverseParallel(FileInfo entry, String baseDir, boolean countSelf) {
        if (entry == null) {
            return;
        }

        // baseDir is the local file whose length, time and kind are copied into the record.
        File file = new File(baseDir);
        try {
            // Entries that are not CachedFile fail this cast; the exception is caught and only
            // printed.
            SafeBox box = ((CachedFile) entry).getSafeBox();
            if (box != null) {
                box.setSize(file.length());
                box.setModifiedTime(file.lastModified());
                // Type 0 marks a folder and 1 a file, the same values CachedFile reads.
                box.setType(file.isDirectory() ? 0 : 1);
                box.setMimeType(FileUtils.getMimeType(file.getName()));
                indexDao.updateBox(box, baseDir);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected FileInfo createItem(String path, int loadType) {
        return new CachedFile(path);
    }

    @Override
    protected String defaultPathFor(int loadType) {
        // The root path "/" is made up by CachedFile rather than read from the database.
        return "/";
    }
}
