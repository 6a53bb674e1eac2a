/*
 * Sends one cache-delete request per selected item, by its path, and otherwise reuses the base
 * delete flow. The task is re-marked kind 10, its id comes from layout type 6, and isSingle is
 * always false.
 */
package obbetra.filexpert.presenter.operation.basic;

import java.util.ArrayList;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.view.callback.SelectionHost;

public class LocalOperationPresenter extends OperationPresenter {

    public LocalOperationPresenter(SelectionHost view, OperationDialogPresenter fileView, OperationCalculator callback) {
        super(view, fileView, callback);
    }

    @Override
    public int getStatus() {
        // The base call builds the task, fills it from the selection and registers it; only the
        // kind is changed afterwards.
        operationId = super.getStatus();

        operation.setKind(10);
        return operationId;
    }

    @Override
    protected void dispatchItems(final ArrayList<FileInfo> items) {
        for (final FileInfo item : items) {
            OperationIntents.startDeleteCacheOperation(operationId, item.getPath3());
        }
    }

    @Override
    protected boolean shouldRunInBackground() {
        // Returning false keeps isSingle false, so notifyOperation always resolves a mode and
        // computes totals or children instead of only resetting progress.
        return false;
    }

    @Override
    protected int createId() {
        return view.getLayoutType(6);
    }
}
