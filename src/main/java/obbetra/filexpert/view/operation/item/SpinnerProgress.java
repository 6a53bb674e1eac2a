/*
 * Shows only a loading dialog with a fixed message, in place of the base dialog and notification.
 * Progress updates are ignored, and the dialog is hidden when the operation is logged or
 * hideDialog is called.
 */
package obbetra.filexpert.view.operation.item;

import android.app.Activity;

import obbetra.filexpert.R;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.view.customview.bottomdialog.DialogWrapper;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;

public class SpinnerProgress extends OperationProgress {
    
    private LoadingDialog loadingDialog;
    
    public SpinnerProgress(Activity activity) {
        super(activity);
        this.buildDialog();
    }
    
    @Override
    protected void buildDialog() {
        LoadingDialog.LoadingDialogBuilder dialogBuilder = new LoadingDialog.LoadingDialogBuilder(activity);
        dialogBuilder.setMessage(activity.getString(R.string.e6));
        dialogBuilder.setActionVisibility(8);
        loadingDialog = dialogBuilder.build();
        loadingDialog.show();
    }
    
    @Override
    public DialogWrapper getDialogWrapper() {
        return loadingDialog.getDialogWrapper();
    }
    
    @Override
    public void bindState(OperationTask task) {
    }
    
    @Override
    public void hideDialog() {
        loadingDialog.hide();
    }
    
    @Override
    public void logOperation() {
        super.logOperation();
        this.loadingDialog.hide();
    }

}
