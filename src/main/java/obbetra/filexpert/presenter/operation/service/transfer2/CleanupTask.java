package obbetra.filexpert.presenter.operation.service.transfer2;

import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.util.PermissionUtils;

/**
 * A transfer that, after the batch, calls setOption on the source model for each readable child
 * item, and for each extra item when overwrite is set.
 */
public class CleanupTask extends TransferTask {

    public CleanupTask(int index, String src, String target, boolean sync) {
        super(index, src, target, sync);
    }

    private void deleteEntries(List entries) {
        // With access for the source mode, entries are keyed by their "file_id" property. Without
        // it, they are keyed by path.
        boolean root = PermissionUtils.hasAccess(operation.getSourceMode());
        if (root) {
            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                FileInfo entry = (FileInfo) iterator.next();
                String fileId = entry.getProperties("file_id").getString("file_id");
                boolean isDirectory = entry.isDirectory();
                // Entries that cannot be read are skipped silently.
                if (entry.canRead()) {
                    srcModel.setOption(fileId, isDirectory);
                }
            }
        } else {
            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                FileInfo entry = (FileInfo) iterator.next();
                String path = entry.getPath3();
                boolean isDirectory = entry.isDirectory();
                if (entry.canRead()) {
                    srcModel.setOption(path, isDirectory);
                }
            }
        }
    }

    @Override
    protected void finishBatch(List entries) {
        // The list passed in is ignored; the operation's own child items are used. When overwrite
        // is set, getExtraItems must return a list, since it is iterated directly.
        deleteEntries(operation.getChildItems());
        if (overwrite) {
            deleteEntries(operation.getExtraItems());
        }
        completeIfDone();
    }
}
