/*
 * Acts as the file data store for the recent view, using "/" as its starting path.
 */
package obbetra.filexpert.model.implement.recent;

import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;

public class RecentRoot extends FileDataStore {

    public RecentRoot(int pathStyle) {
        super(pathStyle);
    }

    @Override
    protected FileInfo createItem(String path, int stype) {
        // Archive paths open through ArchiveFactory with an empty second argument, so entering an
        // archive browses its contents; every other path becomes a RecentFile.
        return ArchiveUtils.isArchiveFile(path) ? ArchiveFactory.open(path, "") : new RecentFile(path);
    }

    @Override
    protected String defaultPathFor(int pathStyle) {
        return "/";
    }
}
