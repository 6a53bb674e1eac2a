/*
 * Copies into a cached model given by id: fillSourceInfo makes that model's root the destination,
 * and performCopy resets the source list, refreshes the target fragment and, for an unrestricted
 * target, asks the service to remove the operation. Unlike the parent, clearOldView runs even when
 * both ids match and, with no delay, removes the selected rows from the source model on the main
 * thread when the task succeeded.
 */
package obbetra.filexpert.presenter.operation.task.advanced;

import java.util.List;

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
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class AdvancedIdCopyTask extends AdvancedCopyTask {

    /**
     * Id of the cached model used as destination; also stored as the target model id.
     */
    private long fileId;
    /**
     * Stored as the target mode, which performCopy passes on to the fragment refresh.
     */
    private int sortOrder;

    public AdvancedIdCopyTask(SelectionHost view, long fileId, int targetType, int sortOrder, OperationDialogPresenter fileView, OperationCalculator callback) {
        super(view, fileView, callback);
        this.fileId = fileId;
        // Set here because fillSourceInfo and performCopy read the inherited targetType.
        this.targetType = targetType;
        this.sortOrder = sortOrder;
    }

    @Override
    protected void clearOldView(long previousId, long taskId) {
        Observable.just(previousId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, SelectionController>() {
                    @Override
                    public SelectionController call(Long id) {
                        cancelOperation();
                        return AdvancedIdCopyTask.this.view.findItemById(id);
                    }
                })
                .filter(new Func1<SelectionController, Boolean>() {
                    @Override
                    public Boolean call(SelectionController selectionController) {
                        return selectionController != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SelectionController>() {
                    @Override
                    public void call(SelectionController controller) {
                        // Success means status other than 1 and no error; the source model is then
                        // re-fetched and positions removed from the last index down so earlier
                        // ones stay valid.
                        if (AdvancedIdCopyTask.this.operation.getStatus() != 1 && AdvancedIdCopyTask.this.operation.getError() == null) {
                            int pos;
                            List<Integer> removeIndices = AdvancedIdCopyTask.this.operation.getSelectedIndices();
                            int len = removeIndices.size();
                            AdvancedIdCopyTask.this.model = ModelProvider.getCachedModelById(AdvancedIdCopyTask.this.operation.getSourceModelId());
                            for (int i = len - 1; i >= 0; i--) {
                                pos = removeIndices.get(i);
                                AdvancedIdCopyTask.this.model.removeItem(pos);
                            }

                            // An emptied model resets the controller instead of removing rows in
                            // the view.
                            if (AdvancedIdCopyTask.this.model.getCount() == 0) {
                                controller.restoreState(null);
                            } else AdvancedIdCopyTask.this.presenter.removeSelectedItems(controller, removeIndices);

                        } else {
                            // A failed or status-1 run resets the view and shows a message.
                            controller.restoreState(null);
                            AdvancedIdCopyTask.this.presenter.showMessageType1(R.string.o9);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void performCopy() {
        // The view cleanup is scheduled before the fragment refresh below is sent.
        clearOldView(operation.getSourceModelId(), operation.getTargetModelId());
        int opType = operation.getTargetType();
        int targetMode = operation.getTargetMode();
        String parentPath = operation.getPath();
        UiEvents.refreshFragmentRootPath(opType, targetMode, parentPath);
        // Restricted target types get no remove intent here.
        if (!PermissionUtils.isRestrictedType(targetType)) {
            OperationIntents.startRemoveOperation(operation.getOperationId());
        }
    }

    @Override
    protected void fillSourceInfo() {
        operation.setTargetModelId(fileId);
        operation.setTargetMode(sortOrder);
        operation.setTargetType(targetType);

        // The model's directory becomes both the destination item and its path.
        model = ModelProvider.getCachedModelById(fileId);

        FileInfo targetFile = model.getRoot();
        operation.setDestination(targetFile);

        String path = targetFile.getPath3();
        operation.setDestinationPath(path);
        // File-id targets get id mode 2, which makes copyFiles pass the root's file_id as the
        // parent of each link.
        operation.setTargetIdMode(PermissionUtils.usesFileId(targetType) ? 2 : 1);
    }

    @Override
    protected void handleError() {
        // Runs the inherited cleanup, then restores the default toolbar for the source type.
        cleanupOnError();
        UiEvents.showDefaultToolbar(sourceType);
    }
}
