/*
 * Lists real storage volumes as a data store. createItem and the public static helper both map a
 * path to an item. A path in another root on API 23 and above becomes a document item, an archive
 * path is opened as an archive, and anything else becomes a LocalFile. defaultPathFor takes a slot
 * index to the path of the volume at that position.
 */
package obbetra.filexpert.model.implement.storage;

import java.io.File;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.b.local.LocalFile;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util.ArchiveUtils;

public class StorageFileList extends FileDataStore {
    /**
     * Created on first use and then shared by all instances, so later calls reuse the same source.
     */
    private static StorageVolumeSource volumeSource = null;

    public StorageFileList(int flags) {
        super(flags);
    }

    /**
     * Same choice as LocalFileList.createItem, except that non-archive paths become
     * plain LocalFile entries.
     */
    public static FileInfo deleteLabelFile(String path) {
        return AppInfoUtils.isApi23OrAbove() ? SafFileOps.isInOtherRoot(path) ?
                                               new DocumentFileItem(path) :
                                               deleteFavouriteMusic(path) :
               deleteFavouriteMusic(path);
    }

    /**
     * An empty password string is passed when opening an archive.
     */
    private static FileInfo deleteFavouriteMusic(String path) {
        FileInfo fileInfo = null;
        if (!ArchiveUtils.isArchiveFile(path)) {
            fileInfo = new LocalFile(context, path);
        } else {
            fileInfo = ArchiveFactory.open(path, "");
        }
        return fileInfo;
    }

    @Override
    protected FileInfo createItem(String path, int type) {
        return deleteLabelFile(path);
    }

    @Override
    public String defaultPathFor(int index) {
        // The separator is the fallback. Any exception while listing volumes, including an index
        // past the end of the list, is printed and leaves the fallback in place.
        String path = File.separator;
        try {
            if (volumeSource == null) {
                volumeSource = new StorageVolumeSource();
            }
            List<AccountInfo> list = volumeSource.getItems();
            path = list.get(index).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public boolean isSyncing() {
        // Decided by this store's current path field, not by its items.
        return SafFileOps.isInOtherRoot(path);
    }

}
