/*
 * Local-store TransferTask: each file copy is delegated to PasteResolver.resolvePaste with the
 * operation and the merge flag. Each subfolder is handed to a copy-folder operation under the
 * target's parent path, with mergeDirs passed along.
 */
package obbetra.filexpert.presenter.operation.service.transfer;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.presenter.operation.service.paste.PasteResolver;
import obbetra.filexpert.util2.FileUtils;

public class LocalTransferTask extends TransferTask {

    public LocalTransferTask(int taskId, String source, String target, boolean isOverwrite,
            boolean isMergeDirs) {
        // The fifth argument fills TransferTask's mergeDirs field.
        super(taskId, source, target, isOverwrite, isMergeDirs);
    }

    @Override
    protected void dispatchFolder(FileInfo source, FileInfo target, boolean overWrite) {
        OperationIntents.startCopyFolderOperation(taskId, source.getPath3(), FileUtils
                .getParentPath(target.getPath3()), overWrite, mergeDirs);
    }

    @Override
    protected int copyFile(FileInfo src, FileInfo dest) {
        return PasteResolver.resolvePaste(src, dest, operation, mergeDirs);
    }
}
