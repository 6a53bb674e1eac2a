/*
 * Adds folder-size bookkeeping to FileNodeFactory: full rescans, a sync status, and incremental
 * size and item-count adjustments.
 */
package obbetra.filexpert.model.implement.file;

public interface FolderSizeTracker extends FileNodeFactory {
    void scanFolder(String folderPath);
    boolean isSyncing();
    void addFolderSize(String path, long size, int items);
    void subtractFolderSize(String path, long size, int items);
}
