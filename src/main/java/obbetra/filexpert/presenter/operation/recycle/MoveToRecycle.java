/*
 * Moves the given items into recycle-bin directories by sending one sync intent per item, with
 * each target directory built from the item's path, a shared timestamp and the current account
 * token. onStart sets up the task and then, on an I/O thread, runs onComplete, updates the task
 * and starts the operation. onFinish reads the settings and cached item for the task's source
 * model id and, only when both exist, calls onFinish2 and then either shows a message or hides the
 * progress. Subclasses change this flow by overriding processItems, onFinish2 and the counts set
 * in initOperation.
 */
package obbetra.filexpert.presenter.operation.recycle;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.data.account.AccountManager2;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileItem;
import obbetra.filexpert.model.implement.recyclebin.RecycleBinUtils;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationHelper;
import obbetra.filexpert.presenter.operation.service.intent.OperationIntents;
import obbetra.filexpert.presenter.operation.task.transfer.TransferOperationPresenter;
import obbetra.filexpert.core.EventSender;
import obbetra.filexpert.view.detail.DetailController;
import obbetra.filexpert.view.detail.DetailSettings;

public class MoveToRecycle extends TransferOperationPresenter {

  public MoveToRecycle(DetailController provider, OperationDialogPresenter dialog,
      OperationHelper helper) {
    super(provider, dialog, helper);
  }

  @Override protected void initOperation() {
    super.initOperation();
    task.setFailCount(7);
  }

  @Override protected int getOperationType() {
    return provider.mapOperationType(18);
  }

  @Override protected void processItems(List list, FileItem targetItem, boolean override) {
    String mAccountToken = AccountManager2.getInstance().getToken();
    // Read once before the loop so every item in one batch gets the same timestamp in its recycle
    // target directory.
    long time = System.currentTimeMillis();
    for (Object o : list) {
      FileItem item = (FileItem) o;
      String targetDir;
      targetDir = RecycleBinUtils.getRecycleTargetDir(item.getPath(), time, mAccountToken);
      OperationIntents.startSync(operationId, item.getPath(), targetDir);
    }
  }

  @Override public void onStart() {
    // When either state equals 256, no scan or operation is started and only updateTask runs.
    if (sourceState != 256 && targetState != 256) {
      prepareScan();
      dialog.showProgress(operationId);
      dialog.showProgressCancel(operationId);
      // Emitting a dummy 0 only moves the three calls below onto the I/O scheduler; they run in
      // this order so helper.calcChildren has filled the task before it is updated and the
      // operation starts.
      Observable.just(0).observeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
        @Override public void call(Integer integer) {
          onComplete();
          updateTask();
          startOperation();
        }
      }, new Action1<Throwable>() {
        @Override public void call(Throwable throwable) {
          // errors are ignored
        }
      });
    } else {
      updateTask();
    }
  }

  @Override public void onFinish() {
    task.getTimer().cancel();
    long startTime = task.getSourceModelId();
    dialog.dismissProgressDelayed(operationId);
    DetailSettings model = provider.getSettings(startTime);
    cachedItem = ModelProvider.getCachedById(startTime);
    if (model != null && cachedItem != null) {
      if (task.getStatus() == 1 || task.getExtraChildren() != null) {
        model.setData(null);
        onFinish2();
        dialog.showMessageType1(R.string.n_);
      } else {
        onFinish2();
        dialog.hideProgressDelayed(operationId);
      }
    }
  }

  protected void onFinish2() {
    EventSender.refreshFragmentById(16896);
  }

  @Override protected void onComplete() {
    task.setSkipCount(2);
    helper.calcChildren(task, true);
  }
}
