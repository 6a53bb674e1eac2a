/*
 * Progress item for a file operation that wires the inherited dialog's buttons and feeds task
 * state into the shared progress views. The right button and dialog cancellation both cancel the
 * task. The left button hides the dialog and, unless mode is 2, rebuilds the notification and
 * starts.
 */
package obbetra.filexpert.view.operation.item;

import android.app.Activity;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class FileOperationItem extends OperationProgress {

  public FileOperationItem(Activity activity, String text) {
    super(activity);
    setTitle(text);
    // The small icon is chosen by matching the title against two string resources; any other title
    // gets hz.
    if (text.equals(activity.getString(R.string.e8))) {
      setSmallIcon(R.drawable.o9);
    } else if (text.equals(activity.getString(R.string.i_))) {
      setSmallIcon(R.drawable.k_);
    } else {
      setSmallIcon(R.drawable.hz);
    }
    setRightButton(this.activity.getString(R.string.c5), new OperationDialog.OnButtonClickListener() {
      @Override
      public void onClick(OperationDialog dlg, int button) {
        cancelTask();
      }
    });
    setLeftButton(this.activity.getString(R.string.ko), new OperationDialog.OnButtonClickListener() {
      @Override
      public void onClick(OperationDialog dlg, int button) {
        hideDialog();
        if (mode != 2) {
          buildNotification();
          start();
        }
      }
    });
    setCancelListener(new OperationDialog.OnCancelListener() {
      @Override
      public void onCancel(OperationDialog dlg) {
        cancelTask();
      }
    });
    // Both the dialog and the notification are built before the item is first bound.
    buildDialog();
    buildNotification();
  }

  @Override
  public void hideViews(View v) {
    detailLayout.setVisibility(View.GONE);
  }

  @Override
  public void bindState(OperationTask task) {
    if (task == null) {
      return;
    }

    // A zero total leaves the previous totals in place instead of overwriting them.
    if (task.getTotalSize() != 0) {
      setProgressTotals(task.getTotalSize(), task.getDoneSize());
    }
    bindTask(task);
    refreshView(task.getStatus());
    mode = task.getMode();
    // When mode 2 is copied from the task, the item stops running after the view refresh.
    if (mode == 2) {
      stopRunning();
    }
  }

}
