/*
 * Dialog-then-notification progress whose finished state, mode 2, shows a finish description and
 * an action in the notification. When the work ends, it opens a fragment at the task path if that
 * path belongs to a registered account.
 */
package obbetra.filexpert.view.operation.item;

import android.app.Activity;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

/**
 * A prompt(提示) progress
 *
 */
public class PromptProgress extends OperationProgress {
    
    /**
     * Holds the same activity as the inherited field.
     */
    private Activity activity2;
    
    public PromptProgress(Activity activity, String title) {
        super(activity);
        activity2 = activity;
        this.setTitle(title);
        this.setSmallIcon(R.drawable.o9);
        this.setRightButton(activity2.getString(R.string.c5), new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                cancelTask();
            }
        });
        // Moves the progress from the dialog to the notification. buildNotification must come
        // before start, because start builds the notification only when a builder exists.
        this.setLeftButton(activity2.getString(R.string.ko), new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                hideDialog();
                if (mode == 2) {
                    description = activity2.getString(R.string.q8);
                    addFinishAction();
                }
                buildNotification();
                start();
            }
        });
        this.setCancelListener(new OperationDialog.OnCancelListener() {
            @Override
            public void onCancel(OperationDialog dialog) {
                cancelTask();
            }
        });
        // This runs last, so all three buttons and the cancel listener are in place when
        // buildDialog reads them.
        this.buildDialog();
    }
    
    @Override
    public void hideViews(View contentView) {
        // Hides the dialog's own button row.
        buttonLayout.setVisibility(View.GONE);
    }
    
    @Override
    public void bindState(OperationTask task) {
        if (task == null) {
            return;
        }
        // A total size of 0 would reset the bar to 0, so the old totals are kept until the task
        // reports a size.
        if (0 != task.getTotalSize()) {
            super.setProgressTotals(task.getTotalSize(), task.getDoneSize());
        }
        super.bindTask(task);
        super.refreshView(task.getStatus());
        mode = task.getMode();
        // For a finished task, counts and bytes are forced to their totals so the bar reads 100%,
        // and the view is refreshed a second time with the finish text.
        if(mode == 2){
            super.setProcessedCount(task.getTotalCount());
            super.setProgressTotals(task.getTotalSize(), task.getTotalSize());
            description = activity2.getString(R.string.q8);
            addFinishAction();
            super.refreshView(task.getStatus());
        }
    }
    
    /**
     * If the task is still pending and its path matches an account, this posts an event that opens
     * a fragment rooted at that path, using the account's icon and name.
     */
    @Override
    public void logOperation() {
        super.logOperation();
        stopRunning();
        OperationTask operationTask = (OperationTask) OperationCache.getPending().get(taskId);
        if(operationTask != null){
            String path = operationTask.getPath();
            AccountInfo accountInfo = ModelRegistry.matchItemByPath(path);
            if (accountInfo != null) {
                 UiEvents.addFragmentWithRootPath(512, accountInfo.getIconRes(), activity2.getString(accountInfo.getNameRes()), path);
            }
        }
    }
}
