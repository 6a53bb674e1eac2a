/*
 * Moves one source item into a target folder and keeps the shared operation's counters and status
 * in step, so the operation closes once every item is done. execute reads the source from the
 * target model type in cloud mode (source types 8448 or 8960) and from the local file system
 * otherwise. A target inside a SAF root requires a SAF source and goes through transferList or
 * transferEntry, then finishBatch. Cloud-mode folders use deleteSource, and anything else is a
 * single rename followed by onResult. Closing sets status 2, posts a UI event and calls
 * startRemoveOperation; completeIfDone delays this by two seconds and skips it when the earlier
 * status was 3.
 */
package obbetra.filexpert.presenter.operation.service.paste.move;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.b.local.LocalFile;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.presenter.operation.service.transfer2.TransferTask;

public class MoveTask extends TransferTask {

    /**
     * Target for the current item, set by execute before any transfer and read by deleteSource,
     * applyResult and onResult.
     */
    protected FileInfo mTargetEntry;
    /**
     * Snapshot of the done count: for SAF folders execute sets it to one less than the done count,
     * and completeIfDone fills it only while it is still 0.
     */
    private int transferTasks = 0;

    public MoveTask(int operationIndex, String src, String target, boolean isPaste) {
        super(operationIndex, src, target, isPaste);
        srcModel = ModelProvider.getModel(operation.getSrcModelId());
        // destModel is fixed to model 16896 whatever the target; srcModel comes from the operation
        // and is replaced by execute in cloud mode.
        destModel = ModelProvider.getModel(16896);
    }

    /**
     * Used for cloud-mode directories. When transferSingle fails, which already reports the item as
     * failed, that result is returned.
     */
    private int deleteSource(FileInfo srcEntry) {
        // The folder itself is transferred first with the third flag true, and the children are
        // moved only if that returns 1.
        int result = transferSingle(srcEntry, mTargetEntry, true);
        String srcPath = srcEntry.getPath3();
        if (result != 1) {
            return result;
        }
        if (result == 1) {
            ArrayList<FileInfo> children = (ArrayList<FileInfo>) srcEntry.listChildren(true);
            // Children are renamed into the target folder from last to first, each counted as
            // finished with its size added; for example, children [x, y] move y, then x.
            for (int i = children.size() - 1; i >= 0; i--) {
                FileInfo child = children.get(i);
                child.renameTo2((mTargetEntry.getPath3() + "/") + child.getName());
                operation.incrementFinishedCount();
                operation.addProcessedSize(child.getSize2());
            }
        }

        // The source folder is deleted only if it exists, is a directory and is now empty, so a
        // child whose rename failed keeps it in place.
        File directory = new File(srcPath);
        if (directory.exists() && directory.isDirectory())
        if (directory.listFiles().length == 0)
            directory.delete();

        srcModel.setOption(sourcePath, mTargetEntry.isDirectory());
        // Closes the operation at once when all items are done and status is not yet 2, matching
        // finishIfDone.
        if (operation.getTotalCount() == operation.getDoneCount() &&
                operation.getStatus() != 2) {
            operation.setStatus(2);
            UiEvents.postOperationOne(operationIndex);
            OperationIntents.startRemoveOperation(operationIndex);
        }

        // Returns 1 once the folder transfer succeeded, whatever happened to the child renames.
        return 1;
    }

    private boolean isCloudMode() {
        return operation.getSourceType() == 8448 || operation.getSourceType() == 8960;
    }

    private void scheduleFinish() {
        // The two-second delay runs on RxJava's default computation scheduler, so the event and
        // the removal happen off the calling thread.
        Observable.just(0).delay(2000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer n) {
                UiEvents.postOperationOne(operationIndex);
                OperationIntents.startRemoveOperation(operationIndex);
            }
        });
    }

    private void updateProgress(FileInfo targetEntry) {
        // A directory replaces the total count with its child count from the model's info bundle
        // and adds the total child size; a file adds one finished item plus its size.
        if (targetEntry.isDirectory()) {
            Bundle child = srcModel.getChildrenInfo(targetEntry.getPath3(),true);
            operation.setTotalCount(child.getInt("all_children_count"));
            operation.addProcessedSize(child.getLong("all_children_size"));
        } else {
            operation.incrementFinishedCount();
            operation.addProcessedSize(targetEntry.getSize2());
        }
    }

    private void finishIfDone() {
        // Nothing happens unless the counted totals match and status is not yet 2, so once status
        // is 2 further calls do nothing.
        if (operation.getTotalCount() != operation.getDoneCount()
                || operation.getStatus() == 2) {
            return;
        }
        operation.setStatus(2);
        UiEvents.postOperationOne(operationIndex);
        OperationIntents.startRemoveOperation(operationIndex);
    }

    /**
     * The result is applied and progress updated before finishIfDone compares counts; progress is
     * always taken from mTargetEntry, not the passed entry.
     */
    protected void onResult(int res, FileInfo targetEntry) {
        applyResult(res, targetEntry);
        updateProgress(mTargetEntry);
        finishIfDone();
    }

    @Override
    protected void finishBatch(List subTargets) {
        // Outside cloud mode, directory entries are walked last to first and their source-model
        // option is reset to false.
        if (!isCloudMode()) {
            for (int i = subTargets.size() - 1; i >= 0; i--) {
                FileInfo subTarget = (FileInfo) subTargets.get(i);
                if (subTarget.isDirectory()) {
                    subTarget.canRead();

                    srcModel.setOption(subTarget.getPath3(), false);
                }
            }
        }

        completeIfDone();
    }

    protected void applyResult(int res, FileInfo targetEntry) {
        if (res == 1) {
            // On success, the source model option for sourcePath records whether the target is a
            // directory.
            srcModel.setOption(sourcePath, mTargetEntry.isDirectory());
        } else {
            operation.addFailed(targetEntry);
        }
    }

    @Override
    protected void finishEntry(int resCode, FileInfo src, FileInfo compTarget) {
        // Only successful entries have their option cleared and are counted as finished; failed
        // entries are not counted here.
        if (resCode == 1) {
            clearOption(src);
            operation.incrementFinishedCount();
        }
    }

    protected void clearOption(FileInfo src) {
        // The option is reset only when canRead reports true for the source.
        boolean auth = src.canRead();
        if (auth) {
            srcModel.setOption(src.getPath3(), false);
        }
    }

    @Override
    protected void completeIfDone() {
        if (transferTasks == 0) {
            transferTasks = operation.getDoneCount();
        }

        // Both branches act the same way: once all items are done and status is not 2, status
        // becomes 2, and the delayed finish runs unless the earlier status was 3.
        if (isCloudMode()) {
            if (operation.getTotalCount() == operation.getDoneCount()
                    && operation.getStatus() != 2) {
                int status = operation.getStatus();
                operation.setStatus(2);

                if (status != 3) {
                    scheduleFinish();
                }
            }
        } else {
            if (operation.getTotalCount() == operation.getDoneCount()
                    && operation.getStatus() != 2) {
                int status = operation.getStatus();
                operation.setStatus(2);

                if (status != 3) {
                    scheduleFinish();
                }
            }
        }
    }

    protected void finishItem(FileInfo targetEntry) {
        // Marks the item failed, updates progress from it and closes the operation if it was the
        // last item.
        operation.addFailed(targetEntry);
        updateProgress(targetEntry);
        finishIfDone();
    }

    @Override
    public Object call() {
        return execute();
    }

    @Override
    public Integer execute() {
        FileInfo firstItem;
        if (isCloudMode()) {
            // In cloud mode srcModel is swapped for the target model type's model, and the source
            // is looked up there by path.
            srcModel = ModelProvider.getModel(operation.getTargetModelType());
            firstItem = srcModel.getItemByPath(sourcePath);
        } else {
            firstItem = new LocalFile(new File(sourcePath));
        }
        boolean isDir = firstItem.isDirectory();
        mTargetEntry = new LocalFile(new File(FileUtils.withTrailingSlash(targetPath) + firstItem.getName()));
        if (SafFileOps.isInSafRoot(targetPath)) {
            // A SAF target with a source outside every SAF root is reported failed and nothing is
            // moved.
            if (!SafFileOps.isInSafRoot(sourcePath)) {
                finishItem(firstItem);
                return 2;
            }

            List<FileInfo> targetEntry = new ArrayList<>();
            if (firstItem.isDirectory()) {
                transferTasks = operation.getDoneCount() - 1;
                int res = transferList(firstItem, mTargetEntry, targetEntry);
                if (res == 1) {
                    finishBatch(targetEntry);
                } else {
                    operation.addFailed(firstItem);
                    completeIfDone();
                }
                return res;
            }

            targetEntry.add(firstItem);
            int res = transferEntry(firstItem, mTargetEntry);

            if (res == 1) {
                finishBatch(targetEntry);
            } else {
                operation.addFailed(firstItem);
                completeIfDone();
            }
            return res;
        }

        prepareTarget(firstItem);
        // Cloud-mode folders go through deleteSource instead of a single rename.
        if (isCloudMode() && isDir) {
            return deleteSource(firstItem);
        }

        // For every other case the move is a single rename, and onResult handles success and
        // failure alike.
        boolean moveOK = firstItem.renameTo2(mTargetEntry.getPath3());
        int res = moveOK
                ? 1
                : 2;
        onResult(res, firstItem);
        return res;
    }
}
