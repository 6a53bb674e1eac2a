/*
 * For each selected item, builds the folder named by RecycleBinUtils.getOriginalDir for its path
 * and creates that folder when it is missing. It then sends a duplicate request through
 * OperationIntents from the item's path to a same-named entry in that folder. Beyond this, the
 * class changes only the layout type used for the task id, the operation kind and a showResult
 * identical to its parent's.
 */
package obbetra.filexpert.presenter.operation.archive;

import java.io.File;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.b.local.RecycleBinUtils;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.view.callback.SelectionHost;

/**
 * Uses the same execute and cancel flow as BackupOperation, but places each item under
 * RecycleBinUtils.getOriginalDir; the bin's page is refreshed after, so restored items leave it.
 */
public class ExtractOperation extends BackupOperation {
    public ExtractOperation(SelectionHost selectionHost, OperationDialogPresenter dialogPresenter, OperationCalculator operationCalculator) {
        super(selectionHost, dialogPresenter, operationCalculator);
    }

    @Override
    protected int allocateTaskId() {
        return this.view.getLayoutType(19);
    }

    @Override
    protected void createOperationInfo() {
        super.createOperationInfo();
        // The parent sets kind 7 first; 8 overwrites it.
        this.operation.setKind(8);
    }

    @Override
    protected void showResult() {
        // Same steps as the parent: calc mode 2, then calcChildren on this operation.
        this.operation.setCalcMode(2);
        this.callback.calcChildren(this.operation, true);
    }

    @Override
    protected void copyFiles(List list, FileInfo fileInfo, boolean exists) {
        File file;
        String primaryPath = VolumeManager.getInstance().getPrimaryPath();
        for (FileInfo fileInfo2 : (List<FileInfo>) list) {
            String destPath;
            // A substring match on the primary volume path, not a prefix test, picks the
            // getOriginalDir flag and how a missing folder is made.
            if (fileInfo2.getPath3().contains(primaryPath)) {
                destPath = RecycleBinUtils.getOriginalDir(fileInfo2.getPath3(), true);
                file = new File(destPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                destPath = RecycleBinUtils.getOriginalDir(fileInfo2.getPath3(), false);
                file = new File(destPath);
                if (!file.exists()) {
                    // Off the primary volume, the missing chain is built from an empty base by
                    // RecycleBinUtils instead of File.mkdirs.
                    RecycleBinUtils.ensureDirChain("", destPath);
                }
            }
            // Set on every pass, so after the loop the operation's target path is the folder of
            // the last item.
            this.operation.setTargetPath(file.getPath());
            File realFile = new File(destPath, fileInfo2.getName());
            // When a regular file of that name already exists there, its path goes through
            // resolveRealPath first; otherwise the plain joined path is used.
            String targetPath = realFile.isFile() ? FileUtils.resolveRealPath(realFile.getPath()) : realFile.getPath();
            OperationIntents.startDuplicateOperation(this.taskId, fileInfo2.getPath3(), targetPath);
        }
    }
}
