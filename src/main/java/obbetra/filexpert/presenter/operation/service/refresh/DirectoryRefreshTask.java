/*
 * Updates cached folder sizes after a pending operation has put items into a destination folder.
 * The operation is picked from the pending cache by index at construction. When the destination
 * model tracks folder sizes, the new path of each source item and each extra item under the
 * destination is rescanned. The destination folder, and through processPair the source's parent,
 * is then rescanned or adjusted by the operation's totals or by -1, -1, depending on source type
 * and target id mode. When only the source model tracks sizes, the source parent alone is
 * adjusted; execute returns 1 on every path.
 */
package obbetra.filexpert.presenter.operation.service.refresh;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.file.FolderSizeTracker;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.util2.FileUtils;

public class DirectoryRefreshTask implements Callable {

    /**
     * Fixed at construction, so the index must be valid in the pending list when the task is
     * built.
     */
    private OperationTask operation;

    public DirectoryRefreshTask(int index) {
        operation = (OperationTask) OperationCache.getPending().get(index);
    }

    /**
     * When one path starts with the other, only the deeper folder is rescanned; e.g. src /a and
     * dst /a/b rescans /a/b. The test is a plain string prefix, so /a/bc also counts as under
     * /a/b. Otherwise the source model's entry for src gets -1, -1 and dst gets the given size and
     * count.
     */
    private void processPair(FolderSizeTracker tracker, String src, String dst,
                             long remaining, int done) {
        if (dst.startsWith(src)) {
            tracker.scanFolder(dst);
        } else if (src.startsWith(dst)) {
            tracker.scanFolder(src);
        } else {
            // The source side is fetched as its own model because it may differ from the tracker
            // passed in.
            FileModel srcModel = ModelProvider.getModel(operation.getSrcModelId());
            if (srcModel instanceof FolderSizeTracker) {
                ((FolderSizeTracker) srcModel).addFolderSize(src, -1, -1);
            }
            tracker.addFolderSize(dst, remaining, done);
        }
    }

    public Integer execute() {
        FileModel model = ModelProvider.getModel(operation.getDestModelId());

        if (model instanceof FolderSizeTracker) {
            FolderSizeTracker tracker = (FolderSizeTracker) model;
            // The separator is appended so item names can be concatenated straight onto the
            // destination.
            String dest = FileUtils.appendSeparator(operation.getPath());
            List<FileInfo> items = operation.getSourceFiles();
            Iterator iterator = items.iterator();

            FileInfo item;
            while (iterator.hasNext()) {
                item = (FileInfo) iterator.next();
                tracker.scanFolder(dest + item.getName());
            }

            int extraCount = 0;
            List<FileInfo> extras = operation.getExtraItems();
            // Extra items are optional; a null list leaves extraCount at 0, which selects the
            // branch that passes the exact totals.
            if (extras != null) {
                extraCount = extras.size();
                iterator = extras.iterator();

                while (iterator.hasNext()) {
                    item = (FileInfo) iterator.next();
                    tracker.scanFolder(dest + item.getName());
                }
            }

            FileInfo first;
            String src;
            String dst;
            // Only source type 2 with target id mode 2 hands the operation totals to processPair;
            // other source types pass -1, -1.
            if (operation.getSourceType() == 2) {
                if (operation.getTargetIdMode() == 2) {
                    // The first item's parent stands for the whole source folder, so the source
                    // list must not be empty here.
                    first = (FileInfo) items.get(0);
                    src = FileUtils.getParentDir(first.getPath3());
                    dst = operation.getPath();
                    processPair(tracker, src, dst, operation.getTotalSize(), operation.getTotalCount());
                } else if (operation.getTargetIdMode() == 1) {
                    // Any extra item switches the destination update from the operation totals to
                    // -1, -1.
                    if (extraCount > 0) {
                        tracker.addFolderSize(operation.getPath(), -1, -1);
                    } else {
                        tracker.addFolderSize(operation.getPath(), operation.getTotalSize(), operation.getTotalCount());
                    }
                }
            } else if (operation.getTargetIdMode() == 2) {
                first = (FileInfo) items.get(0);
                src = FileUtils.getParentDir(first.getPath3());
                dst = operation.getPath();
                processPair(tracker, src, dst, -1, -1);
            } else if (operation.getTargetIdMode() == 1) {
                tracker.addFolderSize(operation.getPath(), -1, -1);
            }
        } else {
            // The destination model does not track sizes, so only the source parent can be
            // adjusted, and only for target id mode 2.
            FileModel srcModel = ModelProvider.getModel(operation.getSrcModelId());
            if (srcModel instanceof FolderSizeTracker
                    && operation.getTargetIdMode() == 2) {
                FileInfo first = (FileInfo) operation.getSourceFiles().get(0);
                ((FolderSizeTracker) srcModel).addFolderSize(FileUtils.
                        getParentDir(first.getPath3()), -1, -1);
            }
        }
        return 1;
    }

    @Override
    public Object call() {
        return execute();
    }
}
