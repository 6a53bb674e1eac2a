package obbetra.filexpert.presenter.operation.service.transfer2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.util.PermissionUtils;

/**
 * A move: after the batch it deletes each entry it moved and calls setOption on the source model
 * for it.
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
        // Only the entries this task moved, deepest first so each folder is empty when it goes:
        // the operation's other items may still be on their way in tasks of their own.
        Collections.reverse(entries);
        deleteEntries(entries);
        completeIfDone();
    }
}
