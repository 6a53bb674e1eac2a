/*
 * Supplies FileInfo objects for the local file system, starting at "/". For each path, createItem
 * chooses between a document-based item, an archive and a shell-backed LocalFile, and createEntry
 * handles the local branch. createNode opens archives directly through ArchiveFactory.
 */
package obbetra.filexpert.model.implement.file.local;

import java.util.List;

import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.model.implement.file.FileNodeFactory;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.model.implement.archive.Archive2;
import obbetra.filexpert.model.implement.storage.DocumentFileItem;

public class LocalRootDirectory extends FileDataStore implements FileNodeFactory {


    public LocalRootDirectory(int position) {
        super(position);
    }

    @Override
    public String defaultPathFor(int position) {
        // Every position starts at the file-system root.
        return "/";
    }

    @Override
    protected FileInfo createItem(String filePath, int position) {
        // On API 23 and above, paths that SafFileOps places in another root become
        // DocumentFileItem. Every other path, and every path on older versions, goes through
        // createEntry.
        if (AppInfoUtils.isApi23OrAbove()) {
            return SafFileOps.isInOtherRoot(filePath) ?
                    new DocumentFileItem(filePath) : createEntry(filePath);
        } else {
            return createEntry(filePath);
        }
    }


    private FileInfo createEntry(String path) {
        // Archives open as Archive2 with an empty second argument, and only in root mode. Without
        // root, and for every non-archive path, a LocalFile is returned.
        if (!ArchiveUtils.isArchiveFile(path)) {
            return new LocalFile(path);
        }
        if (PreferenceUtils.getBoolean(context, "root", false)) {
            return ArchiveFactory.open(path, "");
        } else {
            return new LocalFile(path);
        }

    }


    @Override
    public void setCurrentDir(FileInfo entry) {

    }

    @Override
    public List listItems(int options, String... filter) {
        return null;
    }

    @Override
    public void traverseParallel(FileInfo contextFile, String chromeStringPrefs, boolean isAbsPath) {

    }

    @Override
    public Archive2 createNode(String path, String name, boolean spaces_only) {
        // Delegates straight to ArchiveFactory and forwards spaces_only unchanged.
        return ArchiveFactory.open(path, name, spaces_only);
    }

    @Override
    public void setOption(String key, boolean value) {

    }
    @Override
    public void clearCache() {

    }
    @Override
    public void reload() {

    }

    @Override
    public void setEntry(String key, FileInfo entry) {

    }
}
