/*
 * Lists the virtual root as a data store. refresh rebuilds the root item and stores the given
 * browse state in BrowseState. It then resets the navigation stack to that one root entry and
 * fills the items from the cached model before sorting them. createItem turns a path into an item.
 * On API 23 and above, a path in another root becomes a document item. Otherwise an archive path
 * is opened as an archive and any other path becomes a LocalFileItem.
 */
package obbetra.filexpert.model.implement.local;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.NavigationStack;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.model.implement.storage.DocumentFileItem;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util.ArchiveUtils;

public class LocalFileList extends FileDataStore implements FileListLoader {

    public LocalFileList(int flags) {
        super(flags);
    }

    /**
     * 重置到虚拟根目录,并从缓存的模型中载入条目
     */
    @Override
    public void refresh(int sort, int ud, int state, String... path3) {
        // BrowseState must be restored before the model lookup below, because the model id, view
        // mode and root/path all come from it.
        root = new LocalFileItem(LocalFileItem.createRoot());
        BrowseState.restore(context, state, path3);
        NavigationStack stack = getPathStack();
        // The stack is emptied and given the root path as its only entry, so back navigation ends
        // at the virtual root.
        stack.clear();
        stack.setTopPosition(0);
        stack.push(root.getPath3(),0);
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        // An id with no cached model, or a null listing, leaves the item list empty but still
        // sorted.
        FileModel fileModel = ModelProvider.getCachedModelById(BrowseState.getLastAccess());
        if (fileModel != null) {
            List list = fileModel.listItems(BrowseState.getViewMode(), BrowseState.getRootAndPath());
            if (list != null) {
                items.addAll(list);
            }
        }
        sortItems(items, sort, ud);
    }

    @Override
    public boolean isSyncing() {
        // An empty list is not syncing. Only the first entry's path decides the result.
        if (items.isEmpty()) {
            return false;
        }
        return SafFileOps.isInOtherRoot(((FileInfo) items.get(0)).getPath3());
    }

    private FileInfo deleteLabelFile(String path) {
        FileInfo tempFileInfo = null;
        if (!ArchiveUtils.isArchiveFile(path)) {
            tempFileInfo = new LocalFileItem(path);
        } else {
            tempFileInfo = ArchiveFactory.open(path, "");
        }
        return tempFileInfo;
    }

    @Override
    protected FileInfo createItem(String fullPath, int lockState) {
        FileInfo tempFileInfo = null;
        // Before API 23 the other-root check is skipped and every path goes through the
        // archive-or-local choice.
        if (AppInfoUtils.isApi23OrAbove()) {
            if (SafFileOps.isInOtherRoot(fullPath)) {
                tempFileInfo = new DocumentFileItem(fullPath);
            } else {
                tempFileInfo = deleteLabelFile(fullPath);
            }
        } else {
            tempFileInfo = deleteLabelFile(fullPath);            
        }
        return tempFileInfo;
    }

    @Override
    protected String defaultPathFor(int index) {
        // The index is ignored, and every slot defaults to the virtual root path.
        return "/".concat(context.getString(R.string.qw));
    }

}
