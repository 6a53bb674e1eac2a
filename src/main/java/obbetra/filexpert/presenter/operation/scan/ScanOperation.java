/*
 * Runs a transfer-style operation over the children of the root path "/". onStart lists them on an
 * I/O thread and asks the helper to check conflicts; depending on the result it shows an
 * indeterminate progress, reports a message after half a second, or starts the operation, whose
 * processItems sends one compress intent per item into "/". prepareScan resets the shared task to
 * start from "/" with the current view's id. onFinish later looks up that id's settings and cached
 * item, clears the settings' data and picks which message, if any, to show.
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
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.local2.CachedFileItem;
import obbetra.filexpert.model.implement.FileItem;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationHelper;
import obbetra.filexpert.presenter.operation.service.intent.OperationIntents;
import obbetra.filexpert.presenter.operation.task.transfer.TransferOperationPresenter;
import obbetra.filexpert.util.permission.PermissionUtils;
import obbetra.filexpert.view.detail.DetailController;
import obbetra.filexpert.view.detail.DetailSettings;

public class ScanOperation extends TransferOperationPresenter {

  public ScanOperation(DetailController provider, OperationDialogPresenter dialog,
      OperationHelper helper) {
    super(provider, dialog, helper);
  }

  @Override protected void initOperation() {
    super.initOperation();
    task.setFailCount(11);
  }

  @Override public void onStart() {
    // Same guard as MoveToRecycle: with either state equal to 256, only updateTask runs.
    if (sourceState != 256 && targetState != 256) {
      prepareScan();
      dialog.showProgress(operationId);
      dialog.showProgressCancel(operationId);
      // The root item is listed on the I/O scheduler, and the resulting children list reaches
      // checkConflicts on that same thread.
      Observable.just(new CachedFileItem("/"))
          .observeOn(Schedulers.io())
          .map(new Func1<FileItem, List>() {
            @Override public List call(FileItem fileItem) {
              return fileItem.listChildren(true);
            }
          })
          .subscribe(new Action1<List>() {
            @Override public void call(List list) {
              int result = helper.checkConflicts(task, list);
              // Result 3 swaps to an indeterminate progress, 4 stops with a delayed message, and
              // any other value runs onComplete and starts the operation.
              if (result == 3) {
                dialog.dismissProgress(operationId);
                dialog.showIndeterminateProgress(operationId);
              } else if (result == 4) {
                updateTask();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                  @Override public void run() {
                    // Cancelling inside run ends the one-shot timer's thread once the message has
                    // been shown 500 ms later.
                    timer.cancel();
                    dialog.dismissProgress(operationId);
                    dialog.showMessageType1(R.string.i0);
                  }
                }, 500);
              } else {
                onComplete();
                updateTask();
                startOperation();
              }
            }
          });
    } else {
      updateTask();
    }
  }

  @Override protected void processItems(List list, FileItem targetItem, boolean override) {
    for (Object o : list) {
      FileItem item = (FileItem) o;
      OperationIntents.startCompress(operationId, item.getPath(), "/", override);
    }
  }

  /**
   * Replaces the base setup: the task always starts at "/" with concurrency 1, and the source model
   * id holds the current view's id.
   */
  @Override protected void prepareScan() {
    long id = provider.getCurrent().getId();
    task.setSourceModelId(id);
    task.setSourceMode(17408);
    task.setExtraFlag(0);
    FileItem item = new CachedFileItem("/");
    task.setCurrentItem(item);
    task.setPath(item.getPath());
    task.setConcurrency(1);
  }

  @Override public void onFinish() {
    long sourceId = task.getSourceModelId();
    long targetId = task.getTargetModelId();
    task.getTimer().cancel();
    DetailSettings model = provider.getSettings(sourceId);
    cachedItem = ModelProvider.getCachedById(sourceId);
    // The skip result is passed to finishScan as its override flag.
    boolean skip = PermissionUtils.shouldSkip(targetState);
    if (model != null && cachedItem != null) {
      dialog.dismissProgressDelayed(operationId);
      finishScan(task, model, skip);
      onScanProgress(targetId, sourceId);
    }
  }

  /**
   * Left empty, so the call at the end of onFinish has no effect here.
   */
  @Override protected void onScanProgress(long sourceId, long targetId) {

  }

  @Override protected void finishScan(OperationTask task, DetailSettings model, boolean override) {
    // Every branch clears the model data. A message is shown only when the cached item's count is
    // non-zero, no linked items exist and the flag is false; which message depends on whether
    // extra children were recorded.
    if (cachedItem.getCount() == 0 || task.getLinkedItems() != null || override) {
      model.setData(null);
    } else {
      if (task.getExtraChildren() != null) {
        model.setData(null);
        dialog.showMessageType3(R.string.ow);
      } else {
        model.setData(null);
        dialog.showMessageType2(R.string.oy);
      }
    }
  }
}
