/*
 * Builds one archive in the operation's target directory from the files of a pending
 * OperationTask, and reports progress and the outcome back into that task. execute first lists the
 * target with FileNameResolver and moves same-named inputs aside under "_N" names. copyItems then
 * picks an unused archive name, writes to a temporary directory when the target is on the external
 * SD card or another root, runs Archive2.compress and moves the result back. The callbacks feed
 * progress and the current file into the task, and a task state of 3 aborts the run through
 * InterruptedException; every return path of copyItems goes through finishOperation.
 */
package obbetra.filexpert.presenter.operation.service.transfer.task;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.Callable;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileNodeFactory;
import obbetra.filexpert.model.implement.archive.Archive2;
import obbetra.filexpert.model.implement.archive.ProgressCallback;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.SafFileOps;

public class CopyTask implements Callable {

    protected FileNodeFactory fileModel;
    protected int operationId;
    protected OperationTask operation;
    private Bundle extras;

    /**
     * Reads the OperationTask registered under taskId in OperationCache's pending map, so the task
     * must be registered before construction.
     */
    public CopyTask(int taskId) {
        operationId = taskId;
        operation = (OperationTask) OperationCache.getPending().get(taskId);
        fileModel = (FileNodeFactory) ModelProvider.getModel(512);
        extras = operation.getExtras();
    }

    private int copyItems(List entries) {
        FileInfo ovrwrit;
        int status = 2;
        String targetDir = operation.getTargetPath();
        // The name is resolved against the real target before any redirection, so the "_N" suffix
        // reflects files already there; e.g. "backup.zip" with backup.zip and backup_1.zip present
        // becomes "backup_2.zip", and the operation is marked as renamed.
        String paste_name = FileNameResolver.resolveUniqueName(operation.getArchiveName(), targetDir);
        if (!paste_name.equals(operation.getArchiveName())) {
            operation.setRenamed(true);
            operation.setRenamedName(paste_name);
        }
        boolean usesTempDir = false;

        // Storage that cannot be written directly is written in a temporary directory first.
        if (AppInfoUtils.isApi21OrAbove()) {
            if (SafFileOps.isInExtSdcard(targetDir)) {
                // Without a granted SD card tree URI the run ends at once with result 2 and no
                // archive.
                if (SafFileOps.getExtSdcardUri() == null) {
                    finishOperation(2, null);
                    return status;
                }
                // Only the path used for writing changes; operation.getTargetPath() still holds
                // the real target, which the move-back step reads later.
                usesTempDir = true;
                targetDir = FileUtils2.getTempDir(DateUtils.getTimestamp()).getPath();
            }
        }
        if (AppInfoUtils.isApi23OrAbove()) {
            if (SafFileOps.isInOtherRoot(targetDir)) {
                // Same rule for another root: no USB root URI ends the run with result 2.
                if (SafFileOps.getUsbRootUri() == null) {
                    finishOperation(2, null);
                    return status;
                }
                usesTempDir = true;
                targetDir = FileUtils2.getTempDir(DateUtils.getTimestamp()).getPath();
            }
        }

        String destPath = FileUtils.appendSeparator(targetDir).concat(paste_name);
        String curr_filter = operation.getFilter();
        // When redirected, the archive node is made for the temporary path, so compress writes
        // there.
        Archive2 copyhandler = fileModel.createNode(destPath, curr_filter, false);
        try {
            status = copyhandler.compress(entries, destPath, operation.getLevel(), curr_filter,
                    extras, new ProgressCallback() {
                        @Override
                        public void onProgress(long value) throws InterruptedException {
                            CopyTask.this.onProgress(value);
                        }

                        @Override
                        public void onCurrentFile(String fileName) {
                            CopyTask.this.onCurrentFile(fileName);
                        }

                        @Override
                        public void onItemFinished(String rawPath) {
                            CopyTask.this.onItemFinished();
                            // With "delete_after" set, each source is deleted right after its item
                            // finishes, so a cancel partway leaves the earlier sources already
                            // removed.
                            if (CopyTask.this.extras.getBoolean("delete_after")) {
                                SafFileOps.deleteTree(rawPath);
                            }
                        }
                    });
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Reached when onProgress sees state 3; the handler is cancelled and the operation
            // ends with result 6, skipping the move-back.
            copyhandler.cancel();
            status = 6;
            finishOperation(6, null);
            return status;
        }

        if (usesTempDir) {
            // The status compress returned is kept if moved, otherwise it becomes 2.
            String actualDest = FileUtils.appendSeparator(operation.getTargetPath()).concat(paste_name);
            boolean restored = SafFileOps.movePath(destPath, actualDest);
            destPath = actualDest;
            status = restored ? status : 2;
        }
        // The node given to finishOperation points at the real destination, so a result of 1
        // traverses the archive at its final place.
        ovrwrit = fileModel.createNode(destPath, curr_filter, false);
        finishOperation(status, ovrwrit);
        return status;
    }

    /**
     * Only result 1 runs traverseParallel; file is null only on the early exits, which pass 2 or
     * 6.
     */
    private void finishOperation(int result, FileInfo file) {
        if (result == 1) {
            fileModel.traverseParallel(file, null, false);
        }
        operation.setResult(result);
        operation.setState(2);
        // Max is clamped to at least 1 before progress is set to it, so an operation with max 0
        // ends with max and progress both 1.
        long maxVal = operation.getMax();
        if (maxVal <= 0) {
            maxVal = 1;
        }
        operation.setMax(maxVal);
        operation.setProgress(operation.getMax());
        operation.setCompletedCount(operation.getTotalCount());
        UiEvents.postOperationTwo(operationId);
        UiEvents.postOperationOne(operationId);
        OperationIntents.startRemoveOperation(operationId);
    }

    private void onItemFinished() {
    }

    private void onProgress(long addProgress) throws InterruptedException {
        // State 3 is checked on every progress report, so a cancel takes effect at the next report
        // from compress.
        if (operation.getState() == 3) {
            throw new InterruptedException();
        }
        operation.addProgress(addProgress);
    }

    /**
     * Splits the raw path into name and parent for the task's display fields.
     */
    private void onCurrentFile(String rawPath) {
        operation.setCurrentName(FileUtils.getName(rawPath));
        operation.setCurrentDir(FileUtils.getParent(rawPath));
    }

    public Integer execute() {
        // Order matters: the shared name list is loaded from the target first, then
        // renameDuplicates returns path strings, with the first item's path unchanged, which
        // copyItems compresses.
        FileNameResolver.loadNames(operation.getTargetPath());
        return copyItems(FileNameResolver.renameDuplicates(operation.getFiles(), operationId));
    }

    /**
     * Lets the task run on an executor; the boxed status from copyItems is its result.
     */
    @Override
    public Object call() {
        return execute();
    }
}
