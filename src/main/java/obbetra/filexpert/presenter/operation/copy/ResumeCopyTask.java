/*
 * Resumes a copy into a destination given by model id, type and mode instead of the listing on
 * screen, and reuses the CopyTask flow. After the copy it does not patch the view: it shows an
 * error message or asks for a refresh of the target root path. handleError resets the toolbar for
 * the source type.
 */
package obbetra.filexpert.presenter.operation.copy;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.view.callback.SelectionHost;

public class ResumeCopyTask extends CopyTask {

    private long sourceId;
    private int mode;

    /**
     * targetType is set here because the overridden fillSourceInfo takes it from this argument and
     * not from the controller; showResult and copyFiles read it.
     */
    public ResumeCopyTask(SelectionHost view, long id,int targetType,int mode, OperationDialogPresenter presenter, OperationCalculator callback){

        super(view,presenter,callback);

        sourceId = id;
        this.targetType =targetType;
        this.mode=mode;

    }

    @Override
    protected void performCopy() {

        // A result of 1 or a recorded error only shows the message; otherwise the root path of the
        // target is refreshed.
        if(operation.getResult()==1||operation.getError()!=null){

            presenter.showMessageType1(R.string.o9);

        }else{

            UiEvents.refreshFragmentRootPath(operation.getTargetType(),operation.getTargetMode(),operation.getPath());

            if(!PermissionUtils.isNetworkType(targetType)){

                OperationIntents.startCancelOperation(operation.getTaskId());

            }

        }
    }

    @Override
    protected void fillSourceInfo(){
        // The id passed to the constructor becomes the target model id, and its cached model
        // becomes both model and the destination root.
        operation.setTargetModelId(sourceId);
        operation.setTargetMode(mode);
        operation.setTargetType(targetType);
        model = ModelProvider.getCachedModelById(sourceId);
        FileInfo file = model.getRoot();
        operation.setDestination(file);
        operation.setDestinationPath(file.getPath3());
        operation.setTargetIdMode(PermissionUtils.usesFileId(targetType) ? 2 : 1);
    }

    @Override
    protected void handleError() {
        cleanupOnError();
        UiEvents.showDefaultToolbar(sourceType);
    }

}
