/*
 * Runs an operation on the selected items of the current model. getStatus takes an id from the
 * host, snapshots the selection and view state into an OperationTask and caches it. onPrepare
 * shows progress, clears the selection and sends the intent, and onComplete reports the result.
 * The snapshot lets onComplete tell whether the same location is still shown before it inserts the
 * new item. operationId stays -1 until getStatus runs.
 */
package obbetra.filexpert.presenter.operation.task;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.OperationView;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class BaseOperation implements OperationView {
    protected FileModel model;
    protected OperationDialogPresenter presenter;
    protected int operationId;
    protected OperationTask operation;
    protected SelectionHost view;

    public BaseOperation(SelectionHost view, OperationDialogPresenter presenter) {
        this.operationId = -1;
        this.view = view;
        // The model is fixed at construction from the controller's last updated id, so selected
        // positions are read against that model later.
        this.model = ModelProvider.getCachedModelById(this.view.getSelectionController().getLastUpdated());
        this.presenter = presenter;
    }

    protected void buildOperation(ArrayList list) {
        this.operation = new OperationTask();
        this.operation.setChildCount(list.size());
        this.operation.setChildItems(list);
        this.operation.setTaskId(this.operationId);
        this.operation.setOperationKind(9);
        // Kind 9, with at most two retries.
        this.operation.setMaxRetry(2);
        SelectionController controller = this.view.getSelectionController();
        long lastUpdated = controller.getLastUpdated();
        int selectedCount = controller.getSelectedCount();
        int totalCount = controller.getTotalCount();
        this.operation.setTargetModelId(lastUpdated);
        this.operation.setSelectedCount(selectedCount);
        this.operation.setTotalCount(totalCount);
        this.operation.setTag(this.view.getSelectionController().getTitle());
        // The selected count, total count and title are also stored as sourceType, fileCount and
        // tag. isCurrentLocation later compares those copies with the live controller.
        this.operation.setLastTime(lastUpdated);
        this.operation.setSourceType(selectedCount);
        this.operation.setFileCount(totalCount);
        OperationCache.getPending().put(this.operationId, this.operation);
    }

    // Whether the shown location still matches the one the operation was started from
    private boolean isCurrentLocation() {
        boolean result = true;
        // For codes 512 and 17152, the location matches only if the selected count, total count
        // and title all equal the snapshot. Code 13824 depends only on the root's
        // "operation_permission" property, which defaults to "111". Any other code counts as not
        // current.
        switch (this.operation.getOperationCode()) {
            case 512:
            case 17152:
                SelectionController controller = this.view.getSelectionController();
                if (controller.getSelectedCount() != this.operation.getSourceType() || controller.getTotalCount() != this.operation.getFileCount() || !controller.getTitle().equals(this.operation.getTag())) {
                    result = false;
                    break;
                }
                break;
            case 13824:
                if (!PermissionUtils.isOperationAllowed(this.model.getRoot().getProperties("operation_permission").getString("operation_permission", "111"))) {
                    result = false;
                    break;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public int getStatus() {
        // Layout type 30 gives the id. Each selected position is resolved through model, so the
        // positions must still be valid for it.
        this.operationId = this.view.getLayoutType(30);
        List items = this.view.getSelectionController().getSelectedItems();
        ArrayList<FileInfo> list = new ArrayList<>();
        for (int pos : (List<Integer>)items) {
            list.add(model.getItem(pos));
        }
        buildOperation(list);
        return this.operationId;
    }

    @Override
    public void setStatus(int status) {
    }

    @Override
    public void onPrepare() {
        this.presenter.showProgressDialog(this.operationId);
        // Clears the item selection on the main thread before the operation intent is sent.
        this.presenter.showOperationProgress(this.operation);
        OperationIntents.startPauseOperation(this.operationId);
    }

    @Override
    public void onComplete() {
        this.presenter.showProgressCommand3(this.operationId);
        int resultCode = this.operation.getResultCode();
        // Result 2 with display mode 2 reports the first child's name as error type 2. Result
        // codes other than 1 and 2 only send command 3 and are logged.
        switch (resultCode) {
            case 2:
                if (this.operation.getDisplayMode() == 2) {
                    String message = ((FileInfo) this.operation.getChildItems().get(0)).getName();
                    this.presenter.showErrorMessage(message, 2);
                    break;
                }
                break;
            case 1:
                // When the view is unchanged, it calls selectRange(off, 1) and insertItem(off) at
                // the target controller's scroll offset; for example, an offset of 5 gives
                // selectRange(5, 1) and insertItem(5).
                if (isCurrentLocation()) {
                    SelectionController controller = this.view.findItemById(this.operation.getTargetModelId());
                    int off = controller.getScrollOffset();
                    controller.selectRange(off, 1);
                    controller.insertItem(off);
                }
                // Outside code 13824, display mode 2 names the first source item's path as error
                // type 3, and a refresh event for 13824 is then posted. Both get(0) calls need a
                // non-empty list.
                if (13824 != this.operation.getOperationCode()) {
                    if (this.operation.getDisplayMode() == 2) {
                        String itemName = ((FileInfo) this.operation.getSourceItems().get(0)).getPath3();
                        this.presenter.showErrorMessage(itemName, 3);
                    }
                    UiEvents.refreshFragmentTypeTwo(13824);
                    break;
                }
                break;
        }
        Log.e("ConvertToPdf", "RESULT=" + resultCode);
    }
}
