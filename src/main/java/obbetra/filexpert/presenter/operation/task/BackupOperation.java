/*
 * Copies the selected items to a destination chosen by backupMode, building on CopyTask and
 * handing the per-file work to OperationIntents. getStatus must run first: it takes a task id from
 * the host, builds an OperationTask from the current selection and registers it in the pending
 * cache. onPrepare then shows progress and checks conflicts on a new thread. Back on the main
 * thread, it either ends with a hint or an error, or starts copying. performCopy reports the
 * outcome. backupMode fixes the model type, the target path and the operation kind, so it holds
 * for the whole task.
 */
package obbetra.filexpert.presenter.operation.task;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.presenter.operation.copy.CopyTask;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class BackupOperation extends CopyTask {
    private boolean backupMode;
    private int operationType;
    private FileModel fileModel;

    public BackupOperation(SelectionHost view, OperationDialogPresenter presenter, OperationCalculator callback, boolean backupMode){
        super(view, presenter, callback);
        // The code is 13824 when backupMode is set and 512 otherwise. The same code selects
        // fileModel, which later resolves the target path to an item.
        this.operationType = backupMode ? 13824 : 512;
        this.fileModel = ModelProvider.getModel(this.operationType);
        this.backupMode = backupMode;
    }

    private void prepareOperation(SelectionController controller){
        // Positions come from the host's controller and are resolved against the inherited model.
        // The passed controller only supplies the source id and the counts.
        List selectedItems = this.view.getSelectionController().getSelectedItems();
        List selectedCloudItems = new ArrayList();
        Iterator iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            selectedCloudItems.add(this.model.getItem(((Integer) iterator.next()).intValue()));
        }
        this.operation = new OperationTask();
        this.operation.setChildCount(selectedCloudItems.size());
        this.operation.setChildItems(selectedCloudItems);
        this.operation.setTaskId(this.taskId);
        this.operation.setSourceModelId(controller.getLastUpdated());
        this.operation.setSelectedCount(controller.getSelectedCount());
        this.operation.setTotalCount(controller.getTotalCount());
        this.operation.setLastTime(1);
        // Registers the task under taskId so it can be looked up by that id while it runs.
        OperationCache.getPending().put(this.taskId, this.operation);
    }

    /**
     * Must follow prepareOperation, which creates operation; called earlier, it would throw
     * NullPointerException.
     */
    private void configureOperation(SelectionController controller){
        this.operation.setTargetType(this.operationType);
        this.operation.setState(2);
        // In backupMode the target is "/" with kind 12, and the display count comes from the cache
        // DAO's pending id. Otherwise, kind 5 copies into the path stored under "app_backup_path",
        // falling back to StorageUtils' default path. In that case the display count is the
        // controller's total.
        if (this.backupMode) {
            this.operation.setOperationKind(12);
            this.operation.setTargetPath("/");
            this.operation.setDisplayCount(DaoManager.getCacheDao().getPendingId());
            return;
        }
        this.operation.setOperationKind(5);
        long lastTime = controller.getLastUpdated();
        this.operation.setTargetModelId(lastTime);
        this.operation.setDisplayCount(controller.getTotalCount());
        final String name = PreferenceUtils.getString2("app_backup_path" , StorageUtils.getDefaultBackupPath());
        this.operation.setTargetPath(name);
    }

    @Override
    protected void restartCopy(){
        // Starts the speed task at once and repeats it every 1000 ms, then hands the children and
        // the resolved target to copyFiles.
        this.operation.getTimer().schedule(this.callback.createSpeedTask(this.taskId, this.operation), 0, 1000);
        copyFiles(this.operation.getChildItems(), this.fileModel.getItemByPath(this.operation.getTargetPath()), false);
    }

    @Override
    protected void checkDestinationConflicts(OperationTask operation, SelectionController controller, boolean selectAll) {

    }

    @Override
    public void onPrepare() {
        this.presenter.showProgressDialog(this.taskId);
        this.presenter.showProgressCommand2(this.taskId);
        // Conflicts are checked off the main thread; the result code decides how to go on
        Observable.just(this.backupMode).observeOn(Schedulers.newThread()).map(new Func1<Boolean, Integer>() {
            @Override
            public Integer call(Boolean backupMode) {
                // In backupMode no existing children are passed. Otherwise the target directory is
                // created if absent, so listChildren has a folder to read.
                if(backupMode){
                    return callback.checkConflict(operation, null);
                }else {
                    String path = operation.getTargetPath();
                    File destination = new File(path);
                    if (!destination.exists()) {
                        destination.mkdir();
                    }
                    return callback.checkConflict(operation, fileModel.getItemByPath(path).listChildren(true));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer conflictValue) {
                // Code 3 changes nothing. Code 8 ends with the completion hint, and code 10 ends
                // with error type 4 and an empty name. Any other code resets the state to 2,
                // counts the children, starts the copy and finishes the operation.
                switch (conflictValue) {
                    case 3:
                        break;
                    case 8:
                        presenter.showProgressCommand3(taskId);
                        presenter.showCompleteHint();
                        finishOperation();
                        break;
                    case 10:
                        presenter.showProgressCommand3(taskId);
                        presenter.showErrorMessage("", 4);
                        finishOperation();
                        break;
                    default:
                        operation.setState(2);
                        callback.calcChildren(operation, false);
                        restartCopy();
                        finishOperation();
                        break;
                }
            }
        });
    }

    @Override
    protected void performCopy() {
        // Both branches show a message. backupMode picks it by whether an error was recorded; the
        // other branch picks it by whether the result code is 1.
        if(this.backupMode){
            UiEvents.refreshFragmentTypeTwo(13824);
            if(operation.getError() != null){
                this.presenter.showMessageType3(R.string.jz);
            }else{
                this.presenter.showMessageType2(R.string.k0);
            }
            // Result codes 7 and 11 update host slots 8 and 7. Code 11 also posts account,
            // fragment and drawer events built from the operation code and file count.
            switch (this.operation.getResultCode()) {
                case 7:
                    this.view.updateItem(8, null);
                    return;
                case 11:
                    view.updateItem(7, null);
                    UiEvents.updateGCloudAccount(null);
                    int code = operation.getOperationCode();
                    UiEvents.deleteFragment(code , operation.getFileCount());
                    UiEvents.controlLeftDrawerTwo(code);
                    return;
                default:
                    return;
            }
        }else{
            // Sends the cancel intent for this task before reporting the result.
            OperationIntents.startCancelOperation(operation.getTaskId());
            if(operation.getResultCode() == 1){
                this.presenter.showMessageType2(R.string.bs);
                return;
            }else{
                this.presenter.showMessageType3(R.string.zx);
                return;
            }
        }
    }

    @Override
    protected void copyFiles(List items, FileInfo target, boolean isOverwrite) {
        // target and isOverwrite are not read here; each item becomes one startSourceOperation
        // call with this taskId. For operation code 9472 the path comes from the item's
        // "sourcePath" property, otherwise from getPath3.
        if(operation.getOperationCode() == 9472){
            for (FileInfo fileInfo:(List<FileInfo>) items){
                String message = fileInfo.getProperties("sourcePath").getString("sourcePath");
                OperationIntents.startSourceOperation(this.taskId, message);
            }
        }else{
            for (FileInfo fileInfo:(List<FileInfo>) items){
                OperationIntents.startSourceOperation(this.taskId, fileInfo.getPath3());
            }
        }
    }

    @Override
    public int getStatus() {
        // Layout type 31 is used in backupMode and 20 otherwise. The returned id keys both the
        // dialog and the pending cache entry.
        this.taskId = this.view.getLayoutType(this.backupMode ? 31 : 20);
        SelectionController controller = this.view.getSelectionController();
        prepareOperation(controller);
        configureOperation(controller);
        return this.taskId;
    }
}
