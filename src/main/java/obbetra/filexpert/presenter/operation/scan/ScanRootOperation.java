/*
 * Sends each selected item to the root "/" of the CachedFile tree after checking that root for
 * conflicts. onPrepare fills the target info with the root and target type 17408 and shows the
 * progress dialog. On an IO thread it then lists the root's children and lets the callback's
 * checkConflict choose between waiting on a dialog step, stopping with a delayed message, or going
 * on with showResult, finishOperation and restartCopy. onComplete restores the item state of the
 * page found by the target model id and picks a message in checkDestinationConflicts. It always
 * reloads the fragments for code 17408.
 */
package obbetra.filexpert.presenter.operation.scan;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.copy.CopyTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class ScanRootOperation extends CopyTask {
    public ScanRootOperation(SelectionHost selectionHost, OperationDialogPresenter dialogPresenter, OperationCalculator operationCalculator) {
        super(selectionHost, dialogPresenter, operationCalculator);
    }

    @Override
    protected void copyFiles(List list, FileInfo fileInfo, boolean exists) {
        for (FileInfo fileInfo2 : (List<FileInfo>) list) {
            // Every item has the same target "/", and the caller's exists flag goes with each
            // request unchanged.
            OperationIntents.startDuplicateConflictOperation(this.taskId, fileInfo2.getPath3(), "/", exists);
        }
    }

    @Override
    protected void checkDestinationConflicts(OperationTask operationTask, SelectionController selectionController, boolean permitted) {
        // The item state is always restored. A message follows only when the model has entries,
        // there are no extra items and permitted is false. A recorded speed picks showMessageType3,
        // otherwise showMessageType2.
        if (this.model.getCount() == 0 || operationTask.getExtraItems() != null || permitted) {
            selectionController.restoreState(null);
        } else if (operationTask.getError() != null) {
            selectionController.restoreState(null);
            this.presenter.showMessageType3(R.string.pu);
        } else {
            selectionController.restoreState(null);
            this.presenter.showMessageType2(R.string.pw);
        }
    }

    @Override
    public void onPrepare() {
        if (this.sourceType == 256 || this.targetType == 256) {
            finishOperation();
        } else {
            fillSourceInfo();
            this.presenter.showProgressDialog(this.taskId);
            this.presenter.showProgressCommand2(this.taskId);
            Observable.just(new CachedFile("/")).observeOn(Schedulers.io()).map(new Func1<FileInfo, List<FileInfo>>() {
                @Override
                public List<FileInfo> call(FileInfo fileInfo) {
                    // The listing runs on the IO thread, and the true flag is passed straight to
                    // listChildren.
                    return fileInfo.listChildren(true);
                }
            }).subscribe(new Action1<List<FileInfo>>() {
                @Override
                public void call(List<FileInfo> list) {
                    // The result of checkConflict chooses the branch: 3 and 4 each have their own
                    // handling, and any other value goes on with the copy.
                    int status = ScanRootOperation.this.callback.checkConflict(ScanRootOperation.this.operation, list);
                    if (status == 3) {
                        // Status 3 keeps the task open and moves the dialog to its next step
                        // instead of finishing.
                        ScanRootOperation.this.presenter.showProgressCommand3(ScanRootOperation.this.taskId);
                        ScanRootOperation.this.presenter.showProgressDialogStep(ScanRootOperation.this.taskId);
                    } else if (status == 4) {
                        // Status 4 finishes at once. The command change and message "it" follow
                        // 500 ms later on the Timer's thread, and the timer then cancels itself so
                        // its thread ends.
                        ScanRootOperation.this.finishOperation();
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ScanRootOperation.this.presenter.showProgressCommand3(ScanRootOperation.this.taskId);
                                ScanRootOperation.this.presenter.showMessageType1(R.string.it);
                                timer.cancel();
                            }
                        }, 500);
                    } else {
                        // Any other status continues in the same order as BackupOperation:
                        // showResult, finishOperation, restartCopy.
                        ScanRootOperation.this.showResult();
                        ScanRootOperation.this.finishOperation();
                        ScanRootOperation.this.restartCopy();
                    }
                }
            });
        }
    }

    @Override
    public void onComplete() {
        long fileId = this.operation.getTargetModelId();
        long fileKey = this.operation.getSourceModelId();
        this.operation.getTimer().cancel();
        SelectionController selectionController = this.view.findItemById(fileId);
        this.model = ModelProvider.getCachedModelById(fileId);
        // Computed before the null test and passed to checkDestinationConflicts, where true means
        // no message is shown.
        boolean permitted = PermissionUtils.checkPermission(this.targetType);
        if (selectionController != null && this.model != null) {
            // Unlike BackupOperation, the delayed progress dialog is shown only when both the
            // controller and the model are found.
            this.presenter.delayedProgressDialog(this.taskId);
            checkDestinationConflicts(this.operation, selectionController, permitted);
            // clearOldView is empty in this class, so this call changes nothing.
            clearOldView(fileKey, fileId);
        }
        // The target model id is the source page's, so the box page, if open, is reloaded on its
        // own to list what was moved in.
        UiEvents.refreshFragmentTypeTwo(17408);
    }

    @Override
    protected void createOperationInfo() {
        super.createOperationInfo();
        this.operation.setKind(11);
    }

    @Override
    protected void fillSourceInfo() {
        // The target model id comes from the selection controller's last-updated value.
        long id = this.view.getSelectionController().getLastUpdated();
        this.operation.setTargetModelId(id);
        // 17408 is the same code that onComplete uses to refresh fragments.
        this.operation.setTargetType(17408);
        this.operation.setTargetMode(0);
        // Destination and target path both come from this one root object, so they describe the
        // same place.
        FileInfo source = new CachedFile("/");
        this.operation.setDestination(source);
        this.operation.setTargetPath(source.getPath3());
        this.operation.setTargetIdMode(1);
    }

    @Override
    protected void clearOldView(long parentId, long itemId) {
    }
}
