/*
 * Moves one local item to an exact destination path, reusing MoveTask's progress and completion
 * logic. Inside a SAF root the item is transferred entry by entry and the batch is finished on
 * success. Elsewhere it is renamed in one step, and onResult applies the result, updates progress
 * and closes the operation once every item is done. On success, applyResult here replaces the
 * source model's entry for sourcePath with the new target entry.
 */
package obbetra.filexpert.presenter.operation.service.paste.move;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.b.local.LocalFile;

public class LocalMoveTask extends MoveTask {

    public LocalMoveTask(int operationIndex, String src, String target, boolean isPaste) {
        super(operationIndex, src, target, isPaste);
    }

    @Override
    public Integer execute() {
        FileInfo firstItem = new LocalFile(new File(sourcePath));
        if (SafFileOps.isInSafRoot(targetPath)) {
            // Here targetPath itself is the target entry, whereas MoveTask appends the source
            // name.
            mTargetEntry = new LocalFile(new File(targetPath));
            // Collects the entries finishBatch will walk: a directory's list is handed to
            // transferList, and a file's list holds only the source item.
            List<FileInfo> targetEntry = new ArrayList<>();
            int res;
            if (firstItem.isDirectory()) {
                res = transferList(firstItem, mTargetEntry, targetEntry);
            } else {
                targetEntry.add(firstItem);
                res = transferEntry(firstItem, mTargetEntry);
            }
            // Any result other than 1 marks the source failed and leaves it to completeIfDone to
            // decide whether the operation is over.
            if (res == 1) {
                finishBatch(targetEntry);
            } else {
                operation.addFailed(firstItem);
                completeIfDone();
            }
            return res;
        } else {
            // Outside SAF the item is renamed to targetPath, the target entry whose progress is
            // counted, as in MoveTask.
            mTargetEntry = new LocalFile(new File(targetPath));

            // The override only sets the operation's current name and path before the rename.
            prepareTarget(firstItem);
            boolean moveOK = firstItem.renameTo2(targetPath);
            int res = moveOK
                    ? 1
                    : 2;
            onResult(res, firstItem);
            return res;
        }
    }

    @Override
    protected void prepareTarget(FileInfo srcEntry) {
        operation.setCurrentName(srcEntry.getName());
        operation.setCurrentPath(targetPath);
    }

    @Override
    protected void applyResult(int res, FileInfo targetEntry) {
        if (res == 1) {
            // On success the model entry for the source path is swapped for the moved item's
            // entry.
            srcModel.setEntry(sourcePath, mTargetEntry);
        } else {
            operation.addFailed(targetEntry);
        }
    }

    @Override
    protected void clearOption(FileInfo src) {
        // Unlike MoveTask, the source model option is left untouched here.
        src.canRead();
    }

    @Override
    public Object call() {
        return execute();
    }
}
