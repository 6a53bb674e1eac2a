/*
 * Data store for the recycle bin. It prepares the storage folders on construction, opens at the
 * merged bin path for any key and wraps each path in a LocalFile. Before updating an entry's
 * search record, it triggers a media scan.
 */
package obbetra.filexpert.model.implement.b.local;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.util2.MediaScanHelper;

public class RecycleBinSource extends FileDataStore {

    public RecycleBinSource(int key) {
        super(key);
        RecycleBinUtils.initRecycleDirs();
    }

    @Override
    public void traverseParallel(FileInfo fileInfo, String filePath, boolean isEnabled) {

    }

    @Override
    protected FileInfo createItem(String fileName, int configFlags) {
        return new LocalFile(context,fileName);
    }

    @Override
    protected String defaultPathFor(int key) {
        return RecycleBinUtils.getRecyclePath();
    }

    @Override
    public void setEntry(String filePath, FileInfo fileInfo) {
        MediaScanHelper.scanPath(context,fileInfo.getPath3());
        updateSearchEntry(filePath, fileInfo);
    }
}
