/*
 * Progress item for folder operations that also turns a task's result code into a notification
 * description. Once the operation is logged, it asks the UI to show the affected location. Tasks
 * are looked up in OperationCache's pending map by the inherited taskId. bindState dispatches on
 * the task's mode: 0 refreshes the dialog, 1 hides it, and 2 moves the item to the notification
 * when isNotifying holds.
 */
package obbetra.filexpert.view.operation.item;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class FolderOperationItem extends OperationProgress {

  private ArrayList selectedItems = new ArrayList();

  public FolderOperationItem(Activity activity, String text) {
    super(activity);
    this.activity = activity;
    setTitle(text);
    // Three titles map to their own icons; any other title gets hr.
    if (text.equals(activity.getString(R.string.me))) {
      setSmallIcon(R.drawable.ju);
    } else if (text.equals(activity.getString(R.string.br))) {
      setSmallIcon(R.drawable.h5);
    } else if (text.equals(activity.getString(R.string.y9))) {
      setSmallIcon(R.drawable.j2);
    } else {
      setSmallIcon(R.drawable.hr);
    }
    setRightButton(activity.getString(R.string.c5), new OperationDialog.OnButtonClickListener() {
      @Override
      public void onClick(OperationDialog dlg, int button) {
        cancelTask();
      }
    });
    setLeftButton(activity.getString(R.string.ko), new OperationDialog.OnButtonClickListener() {
      @Override
      public void onClick(OperationDialog dlg, int button) {
        // In mode 2 the description is refreshed before the notification is rebuilt, so the
        // notification carries the latest result text.
        hideDialog();
        if (mode == 2) {
          updateSelectionText();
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
    try {
      // For the e8 title the detail area is hidden. Any exception here is printed, and
      // construction still completes.
      if (text.equals(activity.getString(R.string.e8))) {
        detailLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateSelectionText() {
    // With no selected items, the description starts as dm and is then overridden by result code.
    // Codes 1, 5, 12 and 2 also add a finish action, and 11 sets text without one. Any other code,
    // or a missing task, keeps dm. A non-empty selection gives a fixed two-part text joined by a
    // comma.
    if (selectedItems == null || selectedItems.size() < 1) {
      description = activity.getString(R.string.dm);
      OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
      if (task != null) {
        switch (task.getResultCode()) {
          case 1:
            addFinishAction();
            description = activity.getString(R.string.dm);
            break;
          case 5:
            addFinishAction();
            description = activity.getString(R.string.bs);
            break;
          case 12:
            addFinishAction();
            description = activity.getString(R.string.y8);
            break;
          case 2:
            addFinishAction();
            description = activity.getString(R.string.o_);
            break;
          case 11:
            description = activity.getString(R.string.o_);
            break;
        }
      }
    } else {
      description = activity.getString(R.string.o_) + ", " + activity.getString(R.string.s_);
    }
  }

  @Override
  public void bindState(OperationTask task) {
    if (task == null) {
      return;
    }

    // Zero totals are skipped, so an unsized task does not reset the progress values.
    if (task.getTotalSize() != 0) {
      setProgressTotals(task.getTotalSize(), task.getDoneSize());
    }
    mode = task.getMode();
    switch (mode) {
      case 0:
        bindTask(task);
        refreshView(task.getStatus());
        break;
      case 1:
        hideDialog();
        break;
      case 2:
        // In mode 2 the item moves to the notification if isNotifying holds, or else hides the
        // dialog if isIdle holds; with neither, nothing changes. Mode values other than 0, 1 and 2
        // are ignored.
        if (isNotifying()) {
          updateSelectionText();
          buildNotification();
          start();
        } else if (isIdle()) {
          hideDialog();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void logOperation() {
    super.logOperation();
    stopRunning();
    OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
    if (task != null) {
      int type = task.getStorageType();
      // Supported storage types refresh the fragment showing the target path. Other types open a
      // new fragment, passing 512, rooted at the task's source path and titled from the matched
      // item. When no item matches, nothing is dispatched.
      if (PermissionUtils.isSupportedType(type)) {
        AccountInfo item = ModelRegistry.findItemByPath(type, task.getTargetPath());
        if (item != null) {
          UiEvents.refreshFragmentRootPath(type, item.getTag(), task.getTargetPath());
        }
      } else {
        String path = task.getPath();
        AccountInfo item = ModelRegistry.matchItemByPath(path);
        if (item != null) {
          UiEvents.addFragmentWithRootPath(512, item.getTag(), activity.getString(item
              .getTitleRes()), path);
        }
      }

    }
  }
}
