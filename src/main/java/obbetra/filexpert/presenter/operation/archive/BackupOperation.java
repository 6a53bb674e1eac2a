/*
 * Sends each selected item to a folder chosen by RecycleBinUtils.resolveRecycleDir, built on the
 * copy task's flow. onPrepare ends at once for type 256; otherwise it fills the source info, shows
 * the progress dialog and, on an IO thread, runs showResult, finishOperation and restartCopy in
 * that order. copyFiles works out one folder per item from the item's path, a single timestamp and
 * the primary volume path, and sends a sync request through OperationIntents with this task's id.
 * onComplete restores the item state of the target page, refreshes fragments with code 16896, and
 * then either shows message o9 on failure or cancels the dialog after a delay.
 */
package obbetra.filexpert.presenter.operation.archive;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.b.local.RecycleBinUtils;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.copy.CopyTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class BackupOperation extends CopyTask {
    public BackupOperation(SelectionHost selectionHost, OperationDialogPresenter dialogPresenter, OperationCalculator operationCalculator) {
        super(selectionHost, dialogPresenter, operationCalculator);
    }

    @Override
    protected int allocateTaskId() {
        // Layout type 18 yields this task's id; ExtractOperation asks for 19 instead.
        return this.view.getLayoutType(18);
    }

    @Override
    protected void createOperationInfo() {
        super.createOperationInfo();
        // Runs after the base setup, so kind 7 replaces the copy task's kind; ExtractOperation in
        // turn overwrites it with 8.
        this.operation.setKind(7);
    }

    @Override
    protected void copyFiles(List list, FileInfo fileInfo, boolean exists) {
        String primaryPath = VolumeManager.getInstance().getPrimaryPath();
        // Taken once before the loop, so every item of one call gets a folder resolved from the
        // same time value.
        long now = System.currentTimeMillis();
        // The fileInfo and exists arguments are not used; each item goes only to its own resolved
        // folder.
        for (FileInfo fileInfo2 : (List<FileInfo>) list) {
            String targetDir = RecycleBinUtils.resolveRecycleDir(fileInfo2.getPath3(), now, primaryPath);
            OperationIntents.startSyncOperation(this.taskId, fileInfo2.getPath3(), targetDir);
        }
    }

    @Override
    public void onPrepare() {
        // A source or target type of 256 ends the task at once, with no dialog and no request
        // sent.
        if (this.sourceType == 256 || this.targetType == 256) {
            finishOperation();
        } else {
            fillSourceInfo();
            this.presenter.showProgressDialog(this.taskId);
            this.presenter.showProgressCommand2(this.taskId);
            // The dialog is already up when the work starts, and the work itself runs off the
            // calling thread on the IO scheduler.
            Observable.just(0).observeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer num) {
                    BackupOperation.this.showResult();
                    BackupOperation.this.finishOperation();
                    BackupOperation.this.restartCopy();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable th) {
                }
            });
        }
    }

    @Override
    public void onComplete() {
        OperationTask operation = this.operation;
        // The timer is cancelled before anything else, even when no page matches the target id.
        operation.getTimer().cancel();
        long fileId = operation.getTargetModelId();
        this.presenter.delayedProgressDialog(this.taskId);
        SelectionController selectionController = this.view.findItemById(fileId);
        this.model = ModelProvider.getCachedModelById(fileId);
        // Both the item's controller and its cached model must be found; if either is missing,
        // only the timer cancel and the delayed progress dialog take effect.
        if (selectionController != null && this.model != null) {
            // Status 1 or a recorded error takes the failure path: state restored, view refreshed,
            // message o9 shown, and the delayed dialog cancel is skipped.
            if (this.operation.getStatus() == 1 || this.operation.getError() != null) {
                selectionController.restoreState(null);
                refreshView();
                this.presenter.showMessageType1(R.string.o9);
                return;
            }
            // the page the items left is reloaded by its id: the delayed restore below reloads
            // whichever page is on screen by then
            selectionController.restoreState(null);
            refreshView();
            this.presenter.delayedCancelDialog(this.taskId);
        }
    }

    @Override
    protected void showResult() {
        this.operation.setCalcMode(2);
        this.callback.calcChildren(this.operation, true);
    }

    protected void refreshView() {
        // Code 16896 selects which fragments reload; ExtractOperation inherits this same code.
        UiEvents.refreshFragmentTypeTwo(16896);
    }
}
