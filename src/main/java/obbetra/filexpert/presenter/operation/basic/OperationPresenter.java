/*
 * Runs a delete-style operation on the items selected in the current list. getStatus builds an
 * OperationTask from the selection controller and registers it in the pending cache. onPrepare
 * resolves the selected positions to FileInfo items on the io scheduler and sends one intent per
 * item. onComplete later removes the handled rows from the cached model and the view, and
 * setStatus(1) aborts the run. Calls must come as getStatus, onPrepare, then onComplete or
 * setStatus, because each later step reads the operation and operationId set by getStatus;
 * subclasses change the id, the flag and the dispatch through the protected hooks.
 */
package obbetra.filexpert.presenter.operation.basic;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationView;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class OperationPresenter implements OperationView {

    /**
     * Operation types for which isAllowed only compares the controller's selected count with the
     * type and skips the total-count and title checks; a type not in the set reads as false.
     */
    private static final SparseBooleanArray specialModes = new SparseBooleanArray() {
        {
            put(9216, true);
            put(8448, true);
            put(768, true);
            put(9728, true);
            put(16640, true);
            put(16896, true);
            put(17152, true);
            put(18432, true);
            put(8960, true);
        }
    };

    /**
     * Stays -1 until getStatus assigns an id from createId; every intent this presenter sends
     * carries it.
     */
    protected int operationId = -1;
    /**
     * Set from shouldRunInBackground at the start of getStatus; it picks the layout type for the
     * id (32 or 5), the flag passed to startDeleteOperation, and whether notifyOperation only
     * resets progress.
     */
    private boolean isSingle = false;

    /**
     * Resolved in notifyOperation only when isSingle is false; otherwise it keeps its default 0,
     * so dispatchItems falls through to the type checks.
     */
    protected int mode;
    protected OperationTask operation;

    private AtomicBoolean started = new AtomicBoolean(false);
    private AtomicBoolean finished = new AtomicBoolean(false);

    protected SelectionHost view;
    protected OperationDialogPresenter fileView;
    /**
     * Replaced in prepareOperation and again in onComplete by the cached model for the
     * controller's id; the selected positions index into its display items.
     */
    protected FileModel fileModel;
    protected OperationCalculator callback;


    public OperationPresenter(SelectionHost view, OperationDialogPresenter fileView, OperationCalculator callback) {
        this.view = view;
        this.fileView = fileView;
        this.fileModel = ModelProvider.getCachedModelById(this.view.getSelectionController().getLastUpdated());
        this.callback = callback;
    }

    /**
     * Whether the list currently shown still matches the one the operation was started from,
     * so that its items may be removed in place.
     */
    private boolean isAllowed() {
        boolean valid = true;
        int opType = operation.getOperationType();
        SelectionController selCtrl = this.view.getSelectionController();

        // Example: an opType in specialModes passes only when the selected count equals it; any
        // other type also needs the total count to equal the source mode recorded earlier and,
        // unless it is 14593, the title to equal the tag.
        if (specialModes.get(opType, false)) {
            valid = selCtrl.getSelectedCount() == opType;

        } else {
            if (opType == 9472 || opType == 8704) {
                // These two types depend on a permission string read from the model root's
                // properties instead, with "111" used when the key is absent.
                valid = PermissionUtils.isPermissionGranted(fileModel.getRoot().getProperties("operation_permission").getString("operation_permission", "111"));

            } else if (opType == 14593) {
                valid = selCtrl.getSelectedCount() == opType && selCtrl.getTotalCount() == operation.getSourceMode();
            } else valid = selCtrl.getSelectedCount() == opType && selCtrl.getTotalCount() == operation.getSourceMode()
                    && selCtrl.getTitle().equals(operation.getTag());
        }

        return valid;
    }

    private void clearOperation() {
        int opType = operation.getOperationType();
        // A fragment refresh for type 16640 is sent unless the task itself has that type.
        if (opType != 16640) {
            UiEvents.refreshFragmentTypeTwo(16640);
        }
    }

    @Override
    public int getStatus() {
        // Order matters: isSingle must be set before createId, which reads it to choose the layout
        // type.
        isSingle = shouldRunInBackground();
        operationId = createId();
        operation = new OperationTask();
        operation.setOperationId(operationId);
        // Kind 6 is the base value; a subclass may overwrite it after this call returns.
        operation.setKind(6);

        SelectionController selCtrl = this.view.getSelectionController();
        operation.setSourceModelId(selCtrl.getLastUpdated());
        operation.setSourceType(selCtrl.getSelectedCount());
        operation.setSourceMode(selCtrl.getTotalCount());
        // These snapshots of selected count, total count and title are what isAllowed later
        // compares with to decide whether rows can be removed in place.
        operation.setTag(selCtrl.getTitle());

        int opType = operation.getSourceType();
        // Flag 2 when PermissionUtils treats the selected count as a cloud type, else 1;
        // prepareOperation sets the separate remote flag from the operation type.
        operation.setFlagType(PermissionUtils.isCloudType(opType) ? 2 : 1);
        // The task is registered under operationId before onPrepare sends any intent.
        OperationCache.getPending().put(operationId, operation);
        return operationId;
    }

    @Override
    public void setStatus(int status) {
        // Only status 1 has an effect: the task gets state 3, the speed timer from onPrepare
        // stops, selection and caches are cleared, the service is asked to remove the operation
        // and the view found by the task id is reset.
        if (status == 1) {
            operation.setState(3);

            operation.getTimer().cancel();
            this.view.getSelectionController().clearSelection();
            callback.clearCaches();
            obbetra.filexpert.presenter.operation.service.paste.OperationIntents.startRemoveOperation(operationId);
            SelectionController selCtrl = this.view.findItemById(operation.getTaskId());
            selCtrl.restoreState(null);
            // finishOperation then sends its own remove intent unless the operation type is
            // restricted.
            finishOperation();
        }
    }

    /**
     * One intent per item, chosen by mode from resolveMode: 1 deletes by path, 3 by the item's
     * file_id extra, type 17152 by path plus its label db id, else a plain delete whose flag (32
     * or 5) matches the layout type used for the id.
     */
    protected void dispatchItems(ArrayList<FileInfo> items) {
        if (mode == 1) {
            for (FileInfo item : items) {
                OperationIntents.startDeleteByPathOperation(operationId, item.getPath3());
            }
        } else if (mode == 3) {
            for (FileInfo item : items) {
                OperationIntents.startDeleteFileIdOperation(operationId, item.getProperties("file_id").getString("file_id"));
            }

        } else if (operation.getOperationType() == 17152) {
            for (FileInfo item : items) {
                OperationIntents.startDeleteLabelOperation(operationId, item.getPath3(), item.getProperties("label_file_db_id").getLong("label_file_db_id"));
            }

        } else {
            if (this.isSingle) {
                for (FileInfo item : items) {
                    OperationIntents.startDeleteOperation(operationId, item.getPath3(), 32);
                }
            } else {
                for (FileInfo item : items) {
                    OperationIntents.startDeleteOperation(operationId, item.getPath3(), 5);
                }
            }
        }
    }

    /**
     * Example: restricted 13312 gives 3, restricted 12800 skips the first branch and gives 2,
     * unrestricted 256 gives 1, any other unrestricted type gives 2.
     */
    protected int resolveMode(int opType) {
        int type;
        if (PermissionUtils.isRestrictedType(opType) && opType != 12800) {
            if (opType == 13312 || opType == 13824 || opType == 14593) {
                type = 3;
            } else
                type = 1;
        } else {
            if (opType == 256) {
                type = 1;
            } else type = 2;
        }
        return type;
    }

    @Override
    public void onPrepare() {
        // prepareOperation must run first so fileModel is the current cached model before
        // positions are resolved against it.
        prepareOperation();
        fileView.showProgressDialog(this.operationId);
        fileView.showProgressCommand2(this.operationId);
        // Positions are read on the calling thread; resolving, the totals calculation and dispatch
        // run on the io scheduler, and only the selection clear comes back to the main thread.
        Observable.just((List<Integer>) this.view.getSelectionController().getSelectedItems())
                .observeOn(Schedulers.io())
                .map(new Func1<List<Integer>, Integer>() {
                    @Override
                    public Integer call(List<Integer> selectedItems) {
                        OperationPresenter.this.operation.setIndices(selectedItems);
                        ArrayList<FileInfo> items = new ArrayList<FileInfo>();
                        for (int position : selectedItems) {
                            // A position past the end of the display list throws, which reaches
                            // the error action below.
                            items.add((FileInfo) OperationPresenter.this.fileModel.getDisplayItems().get(position));
                        }
                        OperationPresenter.this.operation.setItemCount(items.size());
                        OperationPresenter.this.operation.setItems(items);


                        // notifyOperation sets mode, so it has to come before dispatchItems, which
                        // branches on it.
                        notifyOperation();
                        // The speed task fires at once and then every second until the timer is
                        // cancelled in setStatus, onComplete or the error action.
                        OperationPresenter.this.operation.getTimer().schedule(OperationPresenter.this.callback.createSpeedTask(OperationPresenter.this.operationId, OperationPresenter.this.operation), 0, 1000);
                        dispatchItems(items);
                        return 1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        OperationPresenter.this.view.getSelectionController().clearSelection();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        // Errors are printed and the progress dialog is closed. The selection is
                        // not cleared in that case.
                        throwable.printStackTrace();
                        OperationPresenter.this.operation.getTimer().cancel();
                        fileView.delayedProgressDialog(operationId);
                    }
                });
    }

    @Override
    public void onComplete() {
        // The source model id recorded by prepareOperation selects both the controller and the
        // model to update.
        final long taskId = operation.getSourceModelId();
        final SelectionController controller = this.view.findItemById(taskId);
        // The model is re-fetched for the source model id and may differ from the one used at
        // prepare time.
        this.fileModel = ModelProvider.getCachedModelById(taskId);
        // After one second on the main thread the timer stops and the dialog closes; rows are
        // removed only when controller and model exist, the task ended without status 1 or an
        // error, and isAllowed passes.
        Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        OperationPresenter.this.operation.getTimer().cancel();
                        fileView.delayedProgressDialog(operationId);
                        List<Integer> removeIndices = null;
                        if (controller != null && OperationPresenter.this.fileModel != null) {
                            if (operation.getStatus() != 1 && operation.getError() == null) {
                                if (isAllowed()) {
                                    removeIndices = operation.getSelectedIndices();
                                    int len = removeIndices.size();
                                    int pos;
                                    // Walking the index list from its end removes later positions
                                    // first when the indices are ascending, so each remaining
                                    // index still points at its row.
                                    for (int i = len - 1; i >= 0; i--) {
                                        pos = removeIndices.get(i);
                                        fileModel.removeItem(pos);
                                    }

                                    // An emptied model resets the controller instead of removing
                                    // rows one by one in the view.
                                    if (fileModel.getCount() == 0) {
                                        controller.restoreState(null);
                                    } else fileView.removeSelectedItems(controller, removeIndices);
                                }
                            } else {
                                // A failed or status-1 run resets the view and shows a message;
                                // returning 0 makes the filter below skip the pinned-entry pass.
                                controller.restoreState(null);
                                fileView.showMessageType1(R.string.o9);
                                finishOperation();
                                return 0;
                            }
                        }

                        // The source type is the selected count recorded earlier; only 18432
                        // passes the filter.
                        return operation.getSourceType();
                    }
                })
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer opType) {
                        return opType == 18432;
                    }
                })
                .delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<Integer, List<Integer>>() {
                    @Override
                    public List<Integer> call(Integer integer) {
                        // Drop pinned entries that are left stacked together or trailing at the end
                        List<Integer> positions = new ArrayList<Integer>();
                        // Example: pinned flags [top, top, normal, top] with total 4: i=3 is the
                        // last index with topCount 1 and is removed, i=2 resets the count, i=1
                        // stays, i=0 reaches count 2 and is removed, giving [3, 0].
                        List<FileInfo> fileLists = OperationPresenter.this.fileModel.getDisplayItems();
                        int total = OperationPresenter.this.fileModel.getCount();
                        int topCount = 0;
                        for (int i = total - 1; i >= 0; i--) {
                            boolean isTop = fileLists.get(i).getProperties("is_top").getBoolean("is_top", false);
                            if (isTop) {
                                topCount++;
                                if (topCount > 1) {
                                    positions.add(i);
                                    OperationPresenter.this.fileModel.removeItem(i);
                                } else if (topCount == 1 && i == total - 1) {
                                    positions.add(i);
                                    OperationPresenter.this.fileModel.removeItem(i);
                                }
                            } else topCount = 0;
                        }
                        return positions;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Integer>>() {
                    @Override
                    public void call(List<Integer> removeIndices) {
                        if (OperationPresenter.this.fileModel.getCount() == 0) {
                            controller.restoreState(null);
                        } else
                            fileView.removeSelectedItems(controller, removeIndices);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // These run as soon as the timer is scheduled, so the remove intent and fragment refresh
        // go out before the row removal above.
        finishOperation();
        clearOperation();
    }

    protected boolean shouldRunInBackground() {
        // Looks the selected count up in the background type set from PermissionUtils, false when
        // absent.
        return PermissionUtils.getBackgroundTypes().get(this.view.getSelectionController().getSelectedCount(), false);
    }

    protected int createId() {
        return isSingle ? view.getLayoutType(32) : view.getLayoutType(5);
    }

    protected void notifyOperation() {
        // With isSingle only progress is reset and mode is left as it was; otherwise mode 1 or 3
        // counts totals under copy mode 1 and mode 2 walks children under copy mode 2.
        if (isSingle) {
            callback.resetProgress(operation);
        } else {
            mode = resolveMode(operation.getOperationType());
            if (mode == 3 || mode == 1) {
                operation.setCopyMode(1);
                callback.calcTotals(operation);
            } else {
                operation.setCopyMode(2);
                callback.calcChildren(operation, true);
            }
        }
        fileView.showProgressCommand2(operationId);
    }

    protected void prepareOperation() {
        // Refreshes the snapshot taken in getStatus, except the title tag, reloads fileModel for
        // the same controller id and stores the model root's path as the parent path.
        SelectionController selCtrl = this.view.getSelectionController();
        long lgId = selCtrl.getLastUpdated();
        operation.setSourceModelId(lgId);
        operation.setSourceType(selCtrl.getSelectedCount());
        operation.setSourceMode(selCtrl.getTotalCount());
        this.fileModel = ModelProvider.getCachedModelById(lgId);
        FileInfo fileInfo = this.fileModel.getRoot();
        String parentPath = fileInfo.getPath3();
        operation.setParentPath(parentPath);
        operation.setRemoteFlag(PermissionUtils.isCloudType(operation.getOperationType()) ? 2 : 1);
    }

    protected void finishOperation() {
        // Restricted operation types get no remove intent here.
        if (!PermissionUtils.isRestrictedType(operation.getOperationType()))
            OperationIntents.startRemoveOperation(operation.getOperationId());
    }
}
