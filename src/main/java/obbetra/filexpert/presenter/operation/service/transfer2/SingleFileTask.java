/*
 * Runs one step of a pending operation on a single entry. The source comes from the destination
 * model for operation type 256, by id through openSession for source id mode 2, and otherwise by
 * path. The target is targetPath joined with the source's name. The step either renames or, in id
 * mode 2, calls countFolders. finishStep records the outcome and counts the step and its bytes. On
 * the last step it marks status 2 and, unless the operation had status 3, notifies the UI and
 * starts removal.
 */
package obbetra.filexpert.presenter.operation.service.transfer2;

import java.util.concurrent.Callable;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetConnection;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;

/**
 * Moves a single entry by renaming it. For source id mode 2 (items addressed by file id),
 * countFolders is called on the remote entry instead.
 */
public class SingleFileTask implements Callable {

    protected int operationIndex;
    protected OperationTask operation;
    protected String sourcePath;
    protected String targetPath;
    /**
     * Left at 0 for operation type 256, so that path always goes through compareEntries.
     */
    protected int state;
    /**
     * Set in execute; finishStep relies on it for setEntry.
     */
    protected FileModel destModel;

    public SingleFileTask(int index, String src, String target) {
        operationIndex = index;
        operation = (OperationTask) OperationCache.getPending().get(index);
        sourcePath = src;
        targetPath = target;
    }

    // 1: renamed, 2: failed, 3: source and target are the same path
    protected int compareEntries(FileInfo from, FileInfo to) {
        int result = 2;
        if (from.getPath3().equals(to.getPath3())) {
            result = 3;
        } else {
            // With status 3 the rename is skipped and the result stays 2.
            if (operation.getStatus() != 3) {
                // The boolean from renameTo2 decides between 1 and 2.
                if (from.renameTo2(to.getPath3())) {
                    result = 1;
                }
            }
        }

        return result;
    }

    public Integer execute() {
        // Each side's model is bound to its page's account (the mode), as the page's own model is.
        FileModel srcModel = ModelProvider.createBinding(operation.getSrcModelId(), operation.getSourceMode());
        destModel = ModelProvider.createBinding(operation.getDestModelId(), operation.getTargetMode());
        FileInfo from = null;
        if (operation.getOperationType() == 256) {
            from = destModel.getItemByPath(sourcePath);
        } else {
            state = operation.getSourceIdMode();
            if (state == 2) {
                from = ((NetConnection) srcModel).openSession(sourcePath);
            } else {
                from = srcModel.getItemByPath(sourcePath);
            }
        }
        // The target is looked up under targetPath joined with the source's name.
        FileInfo to = destModel.getItemByPath(FileUtils.appendSeparator(targetPath).concat(from.getName()));
        prepareTarget(from);
        int result;
        if (state == 2) {
            result = ((NetCountProvider) from).countFolders(targetPath);
        } else {
            result = compareEntries(from, to);
        }

        finishStep(result, from, to);
        return result;
    }

    protected void finishStep(int result, FileInfo source, FileInfo target) {
        // Result 3, or any value other than 1 and 2, neither updates the model nor marks failure,
        // but is still counted.
        switch (result) {
            case 1:
                destModel.setEntry(sourcePath, target);
                break;
            case 2:
                operation.markFailed(source);
                break;
            default:
                break;
        }

        operation.incrementFinishedCount();
        // The source size is credited to the processed bytes whatever the result.
        operation.addProcessedBytes(source.getSize2());
        if (operation.getTotalCount() == operation.getFinishedCount()
                && operation.getStatus() != 2) {
            // Status is read before it is set to 2, so an earlier status of 3 still suppresses the
            // UI event and removal.
            int status = operation.getStatus();
            operation.setStatus(2);
            if (status != 3) {
                UiEvents.postOperationOne(operationIndex);
                OperationIntents.startRemoveOperation(operationIndex);
            }
        }
    }

    protected void prepareTarget(FileInfo entry) {
        operation.setName(entry.getName());
        operation.setParentPath(FileUtils.getParentDir(entry.getPath3()));
    }

    @Override
    public Object call() {
        return execute();
    }

}
