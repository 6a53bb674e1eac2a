/*
 * Progress item for storage-level operations whose dialog hides its button and status rows. It
 * marks its task as foreground while the dialog has focus and as background once it starts.
 * bindState switches to notification mode on its own when the task's status is 1 and isNotified is
 * false.
 */
package obbetra.filexpert.view.operation.item;

import android.app.Activity;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class StorageOperationItem extends OperationProgress {

  public StorageOperationItem(Activity activity, String text) {
    super(activity);
    this.activity = activity;
    setTitle(text);
    // Title gw picks icon k0; every other title picks jz.
    setSmallIcon(activity.getString(R.string.gw).equals(text) ? R.drawable.k0 : R.drawable.jz);
    setRightButton(activity.getString(R.string.c5), new OperationDialog.OnButtonClickListener() {
      @Override
      public void onClick(OperationDialog dlg, int button) {
        cancelTask();
      }
    });
    setLeftButton(activity.getString(R.string.ko), new OperationDialog.OnButtonClickListener() {
      @Override
      public void onClick(OperationDialog dlg, int button) {
        hideDialog();
        if (mode == 2) {
          updateStatusText();
        }
        buildNotification();
        start();
      }
    });
    setCancelListener(new OperationDialog.OnCancelListener() {
      @Override
      public void onCancel(OperationDialog dlg) {
        cancelTask();
      }
    });
    buildDialog();
    hideButtonAndStatus();
  }

  private void hideButtonAndStatus() {
    buttonLayout.setVisibility(View.GONE);
    statusLayout.setVisibility(View.GONE);
  }

  /**
   * The default text is ec. Result 3 switches to ct and sets done equal to total, so a 500-unit
   * task shows 500 of 500. Result 4 uses gx, and any other code keeps ec.
   */
  private void updateStatusText() {
    description = activity.getString(R.string.ec);
    OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
    if (task != null) {
      switch (task.getResultCode()) {
        case 3:
          description = activity.getString(R.string.ct);
          setProgressTotals(task.getTotalSize(), task.getTotalSize());
          break;
        case 4:
          description = activity.getString(R.string.gx);
          break;
      }
    }
  }

  /**
   * Bringing the dialog forward marks the pending task as foreground; start sets this back to
   * false.
   */
  @Override
  public void focusDialog() {
    super.focusDialog();
    OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
    if (task != null) {
      task.setForeground(true);
    }
  }

  @Override
  public void bindState(OperationTask task) {
    if (task == null) {
      return;
    }
    if (task.getTotalSize() != 0) {
      setProgressTotals(task.getTotalSize(), task.getDoneSize());
    }
    bindTask(task);
    refreshView(task.getStatus());
    // Status 1 with isNotified false forces mode 2. It then refreshes the text, adds the finish
    // action and moves to the notification, the same steps the left button takes in mode 2.
    if (task.getStatus() == 1 && !task.isNotified()) {
      mode = 2;
      updateStatusText();
      addFinishAction();
      buildNotification();
      start();
    }
  }

  @Override
  public void start() {
    super.start();
    OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
    if (task != null) {
      task.setForeground(false);
    }
  }

  /**
   * Opens a fragment, passing 512, rooted at the task's source path when a registered item matches
   * that path; otherwise nothing is dispatched.
   */
  @Override
  public void logOperation() {
    super.logOperation();
    stopRunning();
    OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
    if (task != null) {
      String path = task.getPath();
      AccountInfo item = ModelRegistry.matchItemByPath(path);
      if (item != null) {
        UiEvents.addFragmentWithRootPath(512, item.getTag(), activity.getString(item
            .getTitleRes()), path);
      }
    }
  }
}
