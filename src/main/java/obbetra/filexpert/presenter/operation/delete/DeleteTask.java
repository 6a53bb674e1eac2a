/*
 * Runs a delete, or a related service operation picked by operationType and the subclass, through
 * the OperationView callbacks. getStatus gets a task id for operationType and stores a kind-3
 * OperationTask built from the selection in OperationCache. onPrepare records the target, then on
 * the io thread either refuses when the first selected path lies inside the current path, or
 * starts the child calculation, the speed timer and the retry intent. onComplete stops the timer
 * and runs three delayed steps: progress command, view refresh on the main thread, then
 * updateProgress. setStatus acts only on result 1, which fails the task.
 */
package obbetra.filexpert.presenter.operation.delete;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.storage2.RecentFileItem;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.OperationView;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class DeleteTask implements OperationView {

    protected int taskId = -1;
    protected SelectionHost view;
    protected OperationDialogPresenter presenter;
    protected FileModel model;
    protected OperationTask operation;
    protected OperationCalculator callback;
    protected int operationType;
    protected String sourcePath;
    protected String targetPath;
    private String basePath;

    private Bundle extras;

    public DeleteTask(SelectionHost view, OperationDialogPresenter presenter, OperationCalculator callback, String sourcePath, String basePath, String targetPath, Bundle extras){
        this.view=view;
        this.presenter=presenter;
        model = ModelProvider.getCachedModelById(view.getSelectionController().getLastUpdated());
        this.callback=callback;
        this.operationType = 27;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.basePath = basePath;
        this.extras = extras;

    }

    /**
     * Plain substring test on the first selected file only. Example: current path "/sd/a/b" with
     * "/sd/a" selected gives true.
     */
    private boolean isTargetInCurrentPath() {
        String currentPath = operation.getCurrentPath();
        List list = operation.getSourceFiles();
        return list!=null&&list.size()>0&&currentPath.contains(((FileInfo)list.get(0)).getPath3());
    }

    private boolean isFileInCurrentDir() {
        // Only target mode 1 can qualify. Source type 9728 always does, and 512 does when the
        // parent of the first file equals the current path.
        if(operation.getTargetMode() == 1){
            if(operation.getSourceType() == 9728) {
                return true;
            }else if(operation.getSourceType() == 512){
                List list = operation.getSourceFiles();
                if(list!=null&&list.size()>0){
                    String parentPath = FileUtils.getParentPath(((FileInfo) list.get(0)).getPath3());
                    if(operation.getCurrentPath().equals(parentPath)){
                        return true;
                    }
                }

            }
        }
        return false;
    }

    private void cancelAndFinish() {
        operation.getTimer().cancel();
        finishOperation();
    }

    private void finishOperation(){
        presenter.showOperationProgress(operation);
        callback.clearCaches();
    }

    @Override
    public int getStatus() {
        taskId = view.getLayoutType(operationType);
        createOperation();
        return taskId;
    }

    @Override
    public void setStatus(int operationResult) {
        if(operationResult == 1){
            handleFailure();
        }
    }

    @Override
    public void onPrepare() {
        fillOperationInfo();
        presenter.showProgressDialog(taskId);
        presenter.showProgressCommand2(taskId);
        // Both the listing and the callback run on the io scheduler; the decision reads the
        // operation, not the listed children.
        Observable.just(model.getRoot()).observeOn(Schedulers.io()).map( new Func1<FileInfo, List>() {
            @Override
            public List call(FileInfo file) {
                return file.listChildren(true);
            }
        } ).subscribe( new Action1<List>() {
            @Override
            public void call(List list) {
               // Deleting a folder that contains the current path is refused
               if(isTargetInCurrentPath()) {

                   presenter.showProgressCommand3(taskId);
                   presenter.showMessageType1(R.string.iu);
                   finishOperation();

               }else{

                   startWaiting();
                   scheduleAndStart();
                   finishOperation();

               }

            }
        } , new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                handleFailure();
            }
        } );

    }

    protected void updateProgress(int taskId){

        // Moves the dialog to step 3 only when notifications are enabled and the target mode is 1.
        if(operation.isNotifyEnabled() && operation.getTargetMode() == 1) {
            presenter.showDialogStep3(taskId);
        }

    }

    @Override
    public void onComplete() {

        operation.getTimer().cancel();
       // The delays add up to about 1400 ms. Only the middle step, the view refresh, is moved to
       // the Android main thread; the other steps run on RxJava's default computation scheduler.
       Observable.just(taskId).delay(300, TimeUnit.MILLISECONDS).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                presenter.showProgressCommand3(integer);
                return integer;
            }
        }).delay(600, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer integer) {
                refreshAfterDelete();
                return integer;
            }
        }).delay(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                updateProgress(integer);
            }
        });

    }

    protected void createOperation() {
        SelectionController controller = view.getSelectionController();
        List positions=controller.getSelectedItems();
        ArrayList list = new ArrayList<>();
        for(int position:(List<Integer>)positions){
            list.add(model.getItem(position));
        }
        operation = new OperationTask();
        operation.setFileCount(list.size());
        operation.setSourceFiles(list);
        operation.setPositions(positions);
        operation.setTaskId(taskId);
        operation.setKind(3);
        operation.setSourceModelId(controller.getLastUpdated());
        operation.setSourceMode(controller.getTotalCount());
        operation.setSourceType(controller.getSelectedCount());
        operation.setCurrentPath(controller.getTitle());
        // use_base_path is set to false for types 18432, 9216 and 9472, and for type 768 when the
        // first item is a RecentFileItem. With type 768 at least one item must be selected.
        if(extras!=null){

            int type = controller.getSelectedCount();
            if(type==18432 || type==9216 || type==9472 ){

                extras.putBoolean("use_base_path",false);

            }

            if(type == 768){

                if(operation.getSourceFiles().get(0) instanceof RecentFileItem){

                    extras.putBoolean("use_base_path",false);

                }

            }

        }
        // The constructor's basePath is stored as the file name and targetPath as the filter.
        // refreshAfterDelete later inserts basePath as the name of the new entry.
        operation.setFileName(basePath);
        operation.setFilter(targetPath);
        operation.setExtras(extras);


        OperationCache.getPending().put(taskId,operation);
    }

    protected void fillOperationInfo(){
        SelectionController controller = view.getSelectionController();
        long modelId = controller.getLastUpdated();
        operation.setTargetModelId(modelId);
        operation.setTargetMode(controller.getTotalCount());
        operation.setTargetType(controller.getSelectedCount());
        // Uses the model captured by the constructor; the path is looked up in it without
        // refreshing it from the cache.
        operation.setDestination(model.getItemByPath(sourcePath));
        operation.setDestinationPath(sourcePath);
    }

    protected void startWaiting() {
        operation.setCalcMode(2);
        callback.calcChildren(operation,true);
    }

    protected void scheduleAndStart() {
        // The speed task starts before the retry intent, so progress ticks begin with the work.
        operation.getTimer().schedule(callback.createSpeedTask(taskId,operation),0,1000);
        OperationIntents.startRetryOperation(taskId,false);
    }

    protected void refreshAfterDelete(){

        SelectionController controller = view.findItemById(operation.getTargetModelId());

        if(controller==null)return;

        // A required reload resets the controller. Otherwise the view changes only for a file in
        // the current folder: "delete_after" resets it, and without that extra a new entry named
        // basePath is inserted at row 0 and selected. That branch needs non-null extras.
        if(operation.isReloadRequired()){

            controller.restoreState(null);

        }else {

            if(isFileInCurrentDir()){
                boolean deleteAfter = extras.getBoolean("delete_after",false);
                if(deleteAfter){

                    controller.restoreState(null);

                }else{

                    String path = operation.getCurrentPath();

                    model.addPathItem(FileUtils.appendSeparator(path).concat(basePath),0);
                    controller.selectRange(0, 1);
                    controller.insertItem(0);

                }

            }

        }

    }

    protected void handleFailure() {
        // The result is set to 3, the timer is stopped, and the service is asked to remove the
        // task before the dialog is closed.
        operation.setResult(3);
        cancelAndFinish();
        OperationIntents.startRemoveOperation(taskId);
        presenter.delayedProgressDialog(taskId);
    }

}
