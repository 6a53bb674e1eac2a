/*
 * Runs a copy from the files selected in the view to the folder currently shown, and answers the
 * OperationView callbacks in the order getStatus, onPrepare, setStatus (only after a conflict
 * prompt) and onComplete. getStatus turns the selected positions into an OperationTask and parks
 * it in OperationCache under taskId. onPrepare records the current listing as the destination and
 * checks its permission, then asks the calculator for conflicts on a background thread. The copy
 * starts from onPrepare or from setStatus. copyFiles picks the service intents from the source and
 * target type pair, and onComplete refreshes the affected listings. All methods share the fields
 * operation, model, taskId, sourceType and targetType.
 */
package obbetra.filexpert.presenter.operation.copy;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.OperationView;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class CopyTask implements OperationView {


    /**
     * Stays -1 until getStatus runs; the operation and its pending-cache entry both use this value
     * as their key.
     */
    protected int taskId=-1;
    protected SelectionHost view;
    protected OperationDialogPresenter presenter;
    /**
     * First holds the model the selection was made in. fillSourceInfo replaces it with the
     * destination model, and performCopy replaces it again with the cached model for the target
     * id.
     */
    protected FileModel model;
    protected OperationTask operation;
    protected OperationCalculator callback;
    /**
     * Both types are read from the selection controller's getSelectedCount, the source in
     * createOperationInfo and the target in fillSourceInfo.
     */
    protected int targetType;
    protected int sourceType;
    /**
     * Set only by resolveModel, and only when one side has a network type.
     */
    protected FileModel resolvedModel;


    public CopyTask(SelectionHost view, OperationDialogPresenter presenter, OperationCalculator callback){
        this.view=view;
        this.presenter = presenter;
        // Resolved when the task is built, so this is the listing the items were selected from,
        // not the one where they will be pasted.
        model= ModelProvider.getCachedModelById(view.getSelectionController().getLastUpdated());
        this.callback=callback;
    }

    @Override
    public int getStatus() {
        // The id must be allocated before createOperationInfo runs, because that method stores
        // taskId in the task and uses it as the key for OperationCache; in the other order both
        // would get -1.
        taskId = allocateTaskId();
        createOperationInfo();
        return taskId;
    }

    @Override
    public void setStatus(int operationResult) {

        // A result of 1 aborts the task. Every other value starts the copy on the io scheduler.
        if(operationResult == 1){

            cleanupOnError();

        }else {
            Observable.just(operationResult).observeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {

                    FileInfo destination = operation.getDestination();
                    List files = operation.getSourceFiles();

                    // For result 2 the conflict list is emptied and only the source list is
                    // copied, without overwrite; an empty source list cancels the task instead.
                    if(integer == 2){
                        if(files.size()>0){

                            presenter.showProgressDialog(taskId);
                            operation.getConflictFiles().clear();
                            showResult();
                            finishOperation();
                            // The speed task is scheduled before the intents are sent, so its
                            // first tick runs at once.
                            scheduleUpdates();
                            copyFiles(files,destination,false);

                        }else{

                            cancelOperation();

                        }

                    }else {

                        presenter.showProgressDialog(taskId);
                        showResult();

                        finishOperation();
                        scheduleUpdates();

                        // For the other results the whole-task intents for types 12800 and 14594
                        // are tried first with overwrite on. Only when neither type matches are
                        // the files sent one by one: the source list without overwrite, then the
                        // conflict list with overwrite.
                        if (!dispatchTransfer(true)) {

                            copyFiles(files, destination, false);
                            copyFiles(operation.getConflictFiles(), destination, true);

                        }

                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                    Log.e("Copy",throwable.toString());

                }
            });
        }

    }

    // Starts the whole-task service transfers for types 12800 and 14594; true if one of the types is handled that way
    private boolean dispatchTransfer(boolean isOverwrite){
        boolean isDispatched=false;
        // isContinue is passed to every intent and is true only when the conflict mode is 2.
        boolean isContinue = operation.getConflictMode()==2;
        if(sourceType == 12800 && sourceType ==targetType){

            OperationIntents.startCutRetryOperation(taskId, isContinue,isOverwrite);
            isDispatched=true;

        }else {

            // The target and source checks are separate, so a pair such as target 12800 with
            // source 14594 starts both startCutFolderOperation and startCutDuplicateOperation.
            if(targetType == 12800){

                OperationIntents.startCutFolderOperation(taskId,isContinue,isOverwrite);
                isDispatched=true;

            }else if(targetType == 14594){

                OperationIntents.startCutSyncOperation(taskId,isContinue,isOverwrite);
                isDispatched=true;

            }

            if(sourceType == 12800){

                OperationIntents.startCutOperation(taskId, isContinue, isOverwrite);
                isDispatched=true;

            }else if(sourceType == 14594){

                OperationIntents.startCutDuplicateOperation(taskId, isContinue, isOverwrite);
                isDispatched=true;

            }

        }

        return isDispatched;

    }

    private void cancelOperation() {
        // java.util.Timer.cancel cannot be undone; once this runs, a later scheduleUpdates on the
        // same timer throws IllegalStateException.
        operation.getTimer().cancel();
        finishOperation();
    }

    /**
     * Picks the session model for the network side, checking the target first. It reuses the
     * current model when its id matches the controller's last updated id, and otherwise reads the
     * model from the cache. When neither side is a network type, it only schedules the delayed
     * progress dialog.
     */
    protected void resolveModel(long targetId, long sourceId) {
        long modelId = view.getSelectionController().getLastUpdated();
        if(PermissionUtils.isNetworkType(targetType)){
            if(modelId==targetId){
                resolvedModel=model;
            }else{
                resolvedModel=ModelProvider.getCachedModelById(targetId);
            }
            handleModelStatus(resolvedModel);

        }else if(PermissionUtils.isNetworkType(sourceType)){
            if(modelId==sourceId){
                resolvedModel=model;
            }else{
                resolvedModel=ModelProvider.getCachedModelById(sourceId);
            }
            handleModelStatus(resolvedModel);

        }else{
            presenter.delayedProgressDialog(taskId);
        }
    }

    /**
     * Turns the source and target type pair into service intents. The 12800 and 14594 cases send
     * one intent for the whole task, which reads its file list from the cached operation. The
     * other cases send one intent per file, addressed either by path or by the "file_id" property,
     * depending on the id mode.
     */
    protected void copyFiles(List files,FileInfo destination,boolean isOverwrite){

        // If either type is 256, the final branch runs instead: one copy-folder intent per file,
        // by path.
        if(sourceType!=256 && targetType!=256){

            if(PermissionUtils.isNetworkType(targetType)){

                if(sourceType==targetType){

                    // Same type 12800 on both sides: one retry intent and an early return, so the
                    // thumbnail caches are not cleared.
                    if(sourceType==12800){

                        OperationIntents.startCutRetryOperation(taskId, false,isOverwrite);
                        return;

                    }else{

                        // Target id mode 2 means the target addresses files by their "file_id"
                        // property. The destination id and each source id are read from there
                        // instead of from paths.
                        if(operation.getTargetIdMode()==2){

                            String id = destination.getProperties("file_id").getString("file_id");
                            for(FileInfo file:(List<FileInfo>)files){
                                String sourceId = file.getProperties("file_id").getString("file_id");
                                OperationIntents.startCreateFolderOperation(taskId,sourceId,id,true);
                            }

                        }else{

                            String path = destination.getPath3();
                            for(FileInfo file:(List<FileInfo>)files){
                                OperationIntents.startCopyOperation(taskId,file.getPath3(),path);
                            }

                        }

                    }

                }else{

                    if(targetType==12800){

                        OperationIntents.startCutFolderOperation(taskId, false,isOverwrite);
                        return;

                    }else if(targetType==14594){

                        OperationIntents.startCutSyncOperation(taskId,false,isOverwrite);
                        return;

                    }else {

                        String path;
                        // For a network target that differs from the source, the destination is
                        // its file id or its path, depending on the target id mode. Each source
                        // file is always given by path.
                        if(operation.getTargetIdMode()==2){

                            path=destination.getProperties("file_id").getString("file_id");

                        }else{

                            path=destination.getPath3();

                        }
                        for(FileInfo file:(List<FileInfo>)files){
                            OperationIntents.startMoveFolderOperation(taskId,file.getPath3(),path,true,isOverwrite);
                        }

                    }

                }

                // Reached only by the per-file network branches, because the whole-task branches
                // return earlier.
                saveClipboard(isOverwrite);

            }else{

                // Non-network target: the destination is always a path, and the type or id mode of
                // the source picks the intent.
                String path = destination.getPath3();

                if(sourceType==12800){

                    OperationIntents.startCutOperation(taskId, false,isOverwrite);

                }else if(sourceType==14594){

                    OperationIntents.startCutDuplicateOperation(taskId, false,isOverwrite);

                }else{

                    // Source id mode 2: each file is sent by its "file_id" property instead of its
                    // path. Example: source type 14594 sends a single startCutDuplicateOperation
                    // and never reaches this loop.
                    if(operation.getSourceIdMode()==2){

                        for(FileInfo file:(List<FileInfo>)files) {
                            String id = file.getProperties("file_id").getString("file_id");
                            OperationIntents.startMoveOperation(taskId,id,path,true,isOverwrite);
                        }

                    }else{

                        for(FileInfo file:(List<FileInfo>)files) {
                            OperationIntents.startMoveOperation(taskId,file.getPath3(),path,true,isOverwrite);
                        }

                    }

                    // Unlike saveClipboard, this clears only the thumbnail memory cache, and only
                    // when overwriting.
                    saveClipboardIfNeeded(isOverwrite);

                }


            }

        }else{

            String path = destination.getPath3();
            for(FileInfo file:(List<FileInfo>)files){
                OperationIntents.startCopyFolderOperation(taskId,file.getPath3(),path,true,isOverwrite);
            }

        }
    }


    /**
     * The model must be a NetSession; the cast fails for any other model. Each listed level shows
     * progress command 3, and any other level falls back to the delayed progress dialog.
     */
    protected void handleModelStatus(FileModel model) {
        switch(((NetSession)model).getLevel()){
            case 7:

                presenter.showProgressCommand3(taskId);
                view.updateItem(8,null);

                break;
            case 9:
            case 13:

                presenter.showProgressCommand3(taskId);

                break;
            case 12:

                presenter.showProgressCommand3(taskId);
                presenter.showCopyHint();

                break;
            default:

                presenter.delayedProgressDialog(taskId);

                break;
        }
    }

    /**
     * Updates the target listing after a copy. An empty listing, a non-null conflict list or a
     * network target (wasProtected) resets the view and refreshes displayCount rows. An error
     * alone resets the view and shows the message. Otherwise new rows are inserted only when the
     * destination is the folder on screen.
     */
    protected void checkDestinationConflicts(OperationTask operationTask,SelectionController controller,boolean wasProtected) {

        int displayCount = model.getCount();
        int selectCount = operationTask.getFileCount();
        if(displayCount==0||operationTask.getConflictFiles()!=null||wasProtected) {

            resetFileView(controller);
            if(operationTask.getError()!=null){
                presenter.showMessageType1(R.string.o9);
            }
            presenter.delayedRefresh(0,displayCount);

        }else if(operationTask.getError()!=null){

            resetFileView(controller);
            presenter.showMessageType1(R.string.o9);

        } else{

            String path = operationTask.getDestination().getPath3();
            String targetPath = view.getSelectionController().getTitle();

            // Only insert the new items when the destination is the folder on screen
            if(path.equals(targetPath)){

                List list = operationTask.getSourceFiles();

                // Relies on the source list holding at least fileCount entries;
                // createOperationInfo sets fileCount to the list size. Example: destination "/a"
                // and two files give new items at positions 0 and 1, each built from the path
                // through appendSeparator plus the target name, then rows 0 to 2 are selected and
                // refreshed.
                for(int i=0;i<selectCount;i++){

                    FileInfo file = (FileInfo) list.get(i);
                    model.addPathItem(FileUtils.appendSeparator(path)+ OperationCalculator.getTargetName(operationTask.getSourceType(),file),i);

                }

                controller.selectRange(0,selectCount);
                controller.insertItem(0);
                presenter.delayedRefresh(0,selectCount);

            }

        }

    }


    protected void clearOldView(long sourceId,long targetId){
        // When source and target are the same listing, checkDestinationConflicts has already
        // updated it, so it is left as it is.
        if(targetId!=sourceId) {
            SelectionController controller = view.findItemById(sourceId);
            if(controller!=null) controller.restoreState(null);
        }

    }

    protected void resetFileView(SelectionController controller) {
        // The selection is cleared on the current controller, while the state is reset on the
        // given one; the two can be different controllers.
        view.getSelectionController().clearSelection();
        controller.restoreState(null);

    }

    protected void saveClipboardIfNeeded(boolean isOverwrite) {

        if(isOverwrite){

            ThumbnailCache.getInstance().clearMemoryCache();

        }

    }

    protected void saveClipboard(boolean isOverwrite){
        if(isOverwrite){

            ThumbnailCache.getInstance().clearMemoryCache();
            ThumbnailCache.getInstance().clearDiskCache();

        }
    }

    @Override
    public void onPrepare() {
        // Must run first: it replaces model with the destination model, so the permission check
        // and the listing below both work on the destination root.
        fillSourceInfo();

        if(!hasOperationPermission()){
            presenter.showMessageType3(R.string.iu);
            finishOperation();
            return;
        }

            presenter.showProgressDialog(taskId);
            presenter.showProgressCommand2(taskId);

        // observeOn sits before map, so both the listing and the conflict switch run on the
        // computation scheduler.
        Observable.just(model.getRoot()).observeOn(Schedulers.computation()).
                map(new Func1<FileInfo, List>() {
            @Override
            public List call(FileInfo file) {
                return file.listChildren(true);
            }
        }).subscribe(new Action1<List>() {
            @Override
            public void call(List list) {

                // Result 3 moves the dialog on a step and waits for setStatus. Result 4 ends the
                // task and shows the message 500 ms later. Result 8 shows the completion hint. Any
                // other result starts the copy at once.
                switch(callback.checkConflict(operation,list)){
                    case 3:

                        presenter.showProgressCommand3(taskId);
                        presenter.showProgressDialogStep(taskId);

                        break;
                    case 4:

                        finishOperation();
                        // The one-shot timer cancels itself inside run, so its thread does not
                        // stay alive after the message.
                        final Timer hintTimer = new Timer();
                        hintTimer.schedule(new TimerTask() {
                                                 @Override
                            public void run() {
                                                     hintTimer.cancel();
                                                     presenter.showProgressCommand3(taskId);
                                                     presenter.showMessageType3(R.string.it);

                                                 }
                                             },500
                        );
                        break;
                    case 8:

                        presenter.showProgressCommand3(taskId);
                        presenter.showCompleteHint();
                        finishOperation();

                        break;
                    default:
                        showResult();
                        finishOperation();
                        restartCopy();
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                Log.e("Copy",throwable.toString());
                handleError();
                presenter.showMessageType3(R.string.o9);

            }
        });

    }

    protected void restartCopy() {

        scheduleUpdates();
        copyFiles(operation.getSourceFiles(),operation.getDestination(),false);

    }

    @Override
    public void onComplete() {
        // Stops the periodic speed task before the result views are refreshed.
        operation.getTimer().cancel();
        performCopy();
    }

    protected void performCopy() {
        long targetId = operation.getTargetModelId();
        long sourceId = operation.getSourceModelId();
        // Must run before model is replaced below, because resolveModel reuses the model field
        // when the ids match.
        resolveModel(targetId,sourceId);
        SelectionController controller = view.findItemById(targetId);
        model = ModelProvider.getCachedModelById(targetId);
        boolean wasProtected=PermissionUtils.isNetworkType(targetType);
        // Only refreshed when the target controller still exists and its model is still cached.
        if (controller!=null&&model != null) {

            checkDestinationConflicts(operation,controller,wasProtected);
            clearOldView(sourceId,targetId);

        }
        // For a non-network target, the cancel intent is sent with the task id once the views are
        // handled.
        if(!wasProtected){
            OperationIntents.startCancelOperation(operation.getTaskId());
        }

    }

    protected int allocateTaskId() {
        return view.getLayoutType(1);
    }

    protected void createOperationInfo() {
        SelectionController controller = view.getSelectionController();
        List selectedItems=controller.getSelectedItems();
        ArrayList sourceList = new ArrayList();
        // Selected positions are mapped to items of the source model, so this must run before
        // fillSourceInfo replaces model.
        for(int position:(List<Integer>)selectedItems){
            sourceList.add(model.getItem(position));
        }
        operation = new OperationTask();
        operation.setPositions(selectedItems);
        operation.setFileCount(sourceList.size());
        operation.setSourceFiles(sourceList);
        operation.setTaskId(taskId);
        operation.setKind(1);
        operation.setSourceModelId(controller.getLastUpdated());
        operation.setSourceMode(controller.getTotalCount());
        sourceType = controller.getSelectedCount();
        operation.setSourceType(sourceType);
        // Id mode 2 when the source type uses file ids, otherwise mode 1; copyFiles reads this to
        // choose the id or the path.
        operation.setSourceIdMode(PermissionUtils.usesFileId(sourceType) ? 2 : 1);
        // The service intents carry only taskId and look up this entry, so it must be stored
        // before any intent is sent.
        OperationCache.getPending().put(taskId,operation);
    }

    protected void fillSourceInfo(){
        SelectionController controller = view.getSelectionController();
        long id = controller.getLastUpdated();
        operation.setTargetModelId(id);
        operation.setTargetMode(controller.getTotalCount());
        targetType = controller.getSelectedCount();
        operation.setTargetType(targetType);
        model = ModelProvider.getCachedModelById(id);
        FileInfo file = model.getRoot();
        operation.setDestination(file);
        // The destination is the root of the listing shown at prepare time, which by then can
        // differ from the listing where the selection was made.
        operation.setDestinationPath(file.getPath3());
        operation.setTargetIdMode(PermissionUtils.usesFileId(targetType) ? 2 : 1);
    }

    protected void handleError() {
        cleanupOnError();
        UiEvents.showDefaultToolbar(targetType);
    }

    protected boolean hasOperationPermission(){
        // Missing permission info counts as "111"
        String permission = model.getRoot().getProperties("operation_permission").getString("operation_permission","111");
        return PermissionUtils.hasPermission(permission);
    }

    protected void showResult() {

        // calcTotals with calc mode 1 is used only when both sides share the same network type
        // that does not use file ids. Any other pair uses calcChildren with calc mode 2.
        if(PermissionUtils.usesFileId(targetType) || !PermissionUtils.isNetworkType(targetType) || targetType!=sourceType) {

            operation.setCalcMode(2);
            callback.calcChildren(operation, true);

        }else{

            operation.setCalcMode(1);
            callback.calcTotals(operation);

        }
        presenter.showProgressCommand2(taskId);
    }

    protected void scheduleUpdates() {
        // Runs the speed task at once and then every 1000 ms until the operation timer is
        // cancelled.
        operation.getTimer().schedule(callback.createSpeedTask(taskId,operation),0,1000);
    }

    protected void finishOperation(){
        // Called at several stages, not only at the end: it pushes the current task state to the
        // presenter and clears the calculator caches.
        presenter.showOperationProgress(operation);
        callback.clearCaches();
    }

    protected void cleanupOnError() {

        // The result is set to 3 before the timer is cancelled and the dialogs are closed.
        operation.setResult(3);
        cancelOperation();
        presenter.delayedProgressDialog(taskId);
        presenter.delayedCancelDialog(taskId);
        if(PermissionUtils.isServiceType(targetType)){

            OperationIntents.startCancelOperation(operation.getTaskId());

        }
    }

}
