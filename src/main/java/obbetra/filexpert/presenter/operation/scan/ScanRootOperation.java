package obbetra.filexpert.presenter.operation.scan;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.impl.advanced.AdvancedOperation;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

/**
 * Operation rooted at "/". It lists the root's children, checks them for conflicts and reacts to
 * the resulting status.
 */
public class ScanRootOperation extends AdvancedOperation {
    public ScanRootOperation(SelectionHost selectionHost, OperationDialogPresenter dialogPresenter, OperationCalculator operationCalculator) {
        super(selectionHost, dialogPresenter, operationCalculator);
    }

    @Override
    protected void copyFiles(List<FileInfo> list, FileInfo fileInfo, boolean exists) {
        for (FileInfo fileInfo2 : list) {
            // Every item targets "/", and the exists flag is passed through unchanged.
            OperationIntents.startDuplicateConflictOperation(this.taskId, fileInfo2.getPath3(), "/", exists);
        }
    }

    @Override
    protected void checkDestinationConflicts(OperationTask operationTask, SelectionController selectionController, boolean flag) {
        // The item state is always restored. A message follows only when the model has entries,
        // there are no extra items and flag is false. A recorded speed picks showMessageType3,
        // otherwise showMessageType2.
        if (this.model.getCount() == 0 || operationTask.getExtraItems() != null || flag) {
            selectionController.restoreState(null);
        } else if (operationTask.getSpeed() != null) {
            selectionController.restoreState(null);
            this.presenter2.showMessageType3(R.string.pu);
        } else {
            selectionController.restoreState(null);
            this.presenter2.showMessageType2(R.string.pw);
        }
    }

    @Override
    public void execute() {
        if (this.sourceType == 256 || this.targetType == 256) {
            finishOperation();
        } else {
            fillSourceInfo();
            this.presenter2.showProgressDialog(this.taskId);
            this.presenter2.showProgressCommand2(this.taskId);
            // listChildren(true) runs on an IO thread. This subscribe has no error handler, so an
            // exception from listing or checkConflict goes to RxJava's
            // OnErrorNotImplementedException path.
            Observable.just(new CachedFile("/")).observeOn(Schedulers.io()).map(new Func1<FileInfo, List<FileInfo>>() {
                @Override
                public List<FileInfo> call(FileInfo fileInfo) {
                    return fileInfo.listChildren(true);
                }
            }).subscribe(new Action1<List<FileInfo>>() {
                @Override
                public void call(List<FileInfo> list) {
                    int status = ScanRootOperation.this.calculator.checkConflict(ScanRootOperation.this.operation2, list);
                    // Status 3 keeps the dialog open at its next step. Status 4 finishes first and
                    // shows the message 500 ms later on a timer thread. Any other status shows the
                    // result, finishes and restarts.
                    if (status == 3) {
                        ScanRootOperation.this.presenter2.showProgressCommand3(ScanRootOperation.this.taskId);
                        ScanRootOperation.this.presenter2.showProgressDialogStep(ScanRootOperation.this.taskId);
                    } else if (status == 4) {
                        ScanRootOperation.this.finishOperation();
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ScanRootOperation.this.presenter2.showProgressCommand3(ScanRootOperation.this.taskId);
                                ScanRootOperation.this.presenter2.showMessageType1(R.string.it);
                            }
                        }, 500);
                    } else {
                        ScanRootOperation.this.showResult();
                        ScanRootOperation.this.finishOperation();
                        ScanRootOperation.this.restartCopy();
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        long fileId = this.operation2.getId();
        long fileKey = this.operation2.getParentId();
        // Both ids are read before the timer is cancelled and the view is looked up.
        this.operation2.getTimer().cancel();
        SelectionController selectionController = this.view2.findItemById(fileId);
        this.model = ModelProvider.getCachedModelById(fileId);
        // The permission result for the target type is computed before the null checks. It decides
        // in checkDestinationConflicts whether any message is shown.
        boolean flag = PermissionUtils.checkPermission(this.targetType);
        if (selectionController != null && this.model != null) {
            this.presenter2.delayedProgressDialog(this.taskId);
            checkDestinationConflicts(this.operation2, selectionController, flag);
            // clearOldView is empty in this class, so this call has no effect here.
            clearOldView(fileKey, fileId);
        }
    }

    @Override
    protected void createOperationInfo() {
        super.createOperationInfo();
        this.operation2.setTaskKind(11);
    }

    @Override
    protected void fillSourceInfo() {
        // The task id comes from the selection controller's last-updated value, not from
        // allocateTaskId.
        long id = this.view2.getSelectionController().getLastUpdated();
        this.operation2.setTaskId(id);
        this.operation2.setFlags(17408);
        this.operation2.setPriority(0);
        FileInfo source = new CachedFile("/");
        this.operation2.setSource(source);
        // The target path is taken from the same root entry used as source.
        this.operation2.setTargetPath(source.getPath3());
        this.operation2.setThreadCount(1);
    }

    @Override
    protected void clearOldView(long parentId, long itemId) {
    }
}
