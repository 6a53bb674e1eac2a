/*
 * Shows a transfer in a trimmed dialog and a notification, with the title and description chosen
 * by the task's mode. Each handled mode, 1, 2, 4 and 5, takes the first child item's name as the
 * description, so the task must have at least one child. When logged, it opens a fragment at the
 * root of the first child's path if that path matches an account.
 */
package obbetra.filexpert.view.operation.item;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

/**
 * A transfer progress
 *
 */
public class TransferProgress extends OperationProgress {

    public TransferProgress(Activity activity, String title) {
        super(activity);
        this.setTitle(title);
        this.setSmallIcon(R.drawable.k5);
        this.setRightButton(activity.getString(R.string.c5), new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                cancelTask();
            }
        });
        // As in the other dialog progresses, buildNotification precedes start; for mode 2 the
        // finish title and action are set first so the notification shows them.
        this.setLeftButton(activity.getString(R.string.ko), new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                hideDialog();
                if (mode == 2) {
                    setTitle(TransferProgress.this.activity.getString(R.string.df));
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
        this.buildDialog();
    }
    
    @Override
    public void bindState(OperationTask task) {
        updateState(task);
    }
    
    /**
     * Uses footerLayout, which only this class's bindViews fills, so it depends on that override
     * having run.
     */
    @Override
    public void hideViews(View contentView) {
        this.headerLayout.setVisibility(View.GONE);
        this.infoLayout.setVisibility(View.GONE);
        this.statusLayout.setVisibility(View.GONE);
        this.footerLayout.setVisibility(View.GONE);
    }
    
    /**
     * Modes 4 and 5 write straight to titleView and subtitleView, so bindViews must have run
     * first. Mode 2 rebuilds and restarts the notification with the finish action, but only while
     * it is already notifying. Other modes keep the new mode and change nothing else.
     */
    private void updateState(final OperationTask task){
        if (task == null) {
            return;
        }
        mode = task.getMode();
        switch (mode) {
        case 1: {
            description = ((FileInfo) task.getChildItems().get(0)).getName();
            this.setTitle(activity.getString(R.string.de));
            if(this.isNotifying()){
                this.refreshView(taskId);
            }
            break;
        }
        case 2: {
            description = ((FileInfo) task.getChildItems().get(0)).getName();
            this.setTitle(activity.getString(R.string.df));
            if(this.isNotifying()){
                addFinishAction();
                buildNotification();
                start();
            }
            break;
        }
        case 4: {
            description = ((FileInfo) task.getChildItems().get(0)).getName();
            titleView.setText(description);
            
            subtitleView.setText(activity.getString(R.string.y_));
            this.setTitle(activity.getString(R.string.y_));
            if(this.isNotifying()){
                this.refreshView(taskId);
            }
            break;
        }
        case 5: {
            description = ((FileInfo) task.getChildItems().get(0)).getName();
            titleView.setText(description);
            subtitleView.setText(activity.getString(R.string.dh));
            this.setTitle(activity.getString(R.string.dh));
            if(this.isNotifying()){
                this.refreshView(taskId);
            }
            break;
        }
        }
        
    }

    /**
     * Binds only the views this layout uses and sets two fixed labels, then applies the current
     * pending task's state at once, so the dialog opens showing the right mode.
     */
    @Override
    protected void bindViews(View view) {
        headerLayout =  (RelativeLayout)view.findViewById(R.id.ha);
        statusLayout =  (LinearLayout)view.findViewById(R.id.hn);
        footerLayout =  (RelativeLayout)view.findViewById(R.id.hf);
        infoLayout = (LinearLayout)view.findViewById(R.id.hp);
        titleView = (TextView)view.findViewById(R.id.hj);
        subtitleView = (TextView)view.findViewById(R.id.hm);
        TextView desA = (TextView)view.findViewById(R.id.hi);
        TextView desB = (TextView)view.findViewById(R.id.hl);
        desA.setText(activity.getString(R.string.mu));
        desB.setText(activity.getString(R.string.u2));
        updateState((OperationTask) OperationCache.getPending().get(taskId));
    }
    
    @Override
    public void logOperation() {
        super.logOperation();
        stopRunning();
        OperationTask operationTask = (OperationTask) OperationCache.getPending().get(taskId);
        if(operationTask != null){
            // The account match uses the first child's path, and the fragment opens at the root of
            // that path, not at the path itself.
            String path = ((FileInfo)operationTask.getChildItems().get(0)).getPath3();
            AccountInfo accountInfo = ModelRegistry.matchItemByPath(path);
            if (accountInfo != null) {
                 UiEvents.addFragmentWithRootPath(512, accountInfo.getIconRes(), activity.getString(accountInfo.getNameRes()), FileUtils.getRootPath(path));
            }
        }
    }
    
}
