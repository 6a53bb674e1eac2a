/*
 * Reuses the DeleteTask flow for an explicit list of items with operation type 28 and kind 4. The
 * constructor passes basePath as the parent's sourcePath and null for the parent's basePath and
 * extras, and fileName takes the file-name slot. The destination is looked up by that path in the
 * freshly cached model. Start-up sends source-conflict intents for every item when the first
 * item's path is an archive name, and one intent otherwise.
 */
package obbetra.filexpert.presenter.operation.delete;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class DeleteListTask extends DeleteTask {

    private String fileName;
    private List items;

    public DeleteListTask(SelectionHost view, OperationDialogPresenter presenter, OperationCalculator callback, String basePath, List items, String fileName, String targetPath){
        // extras stays null; the refreshAfterDelete override below never reads it.
        super(view, presenter, callback, basePath, null, targetPath, null);
        this.operationType = 28;
        this.fileName = fileName;
        this.items = items;
    }

    @Override
    protected void updateProgress(int taskId) {

        // Results 2, 5 and 6 end with a message instead of the dialog step used by the parent.
        switch(operation.getResult()){
            case 2:

                presenter.showMessageType1(R.string.o9);

                break;
            case 5:

                presenter.showMessageType1(R.string.gy);

                break;
            case 6:

                presenter.showMessageType1(R.string.c5);

                break;
            default:
                super.updateProgress(taskId);
                break;

        }

    }

    @Override
    protected void createOperation() {
        super.createOperation();
        operation.setKind(4);
        operation.setFileName(fileName);
        List list = operation.getSourceFiles();
        // Fall back to the given items when nothing is selected
        if(list==null||list.size()<1){
            operation.setFileCount(items.size());
            operation.setSourceFiles(items);
        }

    }

    @Override
    protected void fillOperationInfo(){
        SelectionController controller = view.getSelectionController();
        long modelId = controller.getLastUpdated();
        operation.setTargetModelId(modelId);
        operation.setTargetMode(controller.getTotalCount());
        operation.setTargetType(controller.getSelectedCount());
        // Unlike the parent, the model is re-read from the cache for the current id before the
        // destination is looked up in it.
        model = ModelProvider.getCachedModelById(modelId);
        operation.setDestination(model.getItemByPath(sourcePath));
        operation.setDestinationPath(sourcePath);
    }


    @Override
    protected void scheduleAndStart() {
        operation.getTimer().schedule(callback.createSpeedTask(taskId,operation),0,1000);
        List children = operation.getSourceFiles();
        // At least one source file is needed; the first one gives the display name and decides
        // batch mode.
        FileInfo file = (FileInfo) children.get(0);
        operation.setDisplayName(file.getName());
        if(ArchiveUtils.isArchiveName(file.getPath3())){
            operation.setBatch(true);
            for(FileInfo item:(List<FileInfo>)children){
                OperationIntents.startSourceConflictOperation(taskId,item.getPath3(),false);
            }
        }else {
            operation.setBatch(false);
            OperationIntents.startSourceConflictOperation(taskId,file.getPath3(),false);
        }

    }


    @Override
    protected void refreshAfterDelete() {
        // Only target mode 1 is refreshed, and a controller in selection mode is left untouched.
        if(operation.getTargetMode() == 1)
        {
            SelectionController controller = view.findItemById(operation.getTargetModelId());
            if(controller!=null&&!controller.isSelectionMode()) {

                controller.restoreState(null);

            }



        }

    }

}
