/*
 * TransferTask variant for network targets: files go through NetFileSystem.copyTo with progress
 * added to the operation, and subfolders are handed to a move-folder operation. When the last item
 * is counted, the task logs the target session out before finishing. In id mode 2 it logs out by
 * the target folder's file id, in other modes by the target path, and it skips the logout for an
 * SmbFileSystem store outside id mode 2.
 */
package obbetra.filexpert.presenter.operation.service.transfer;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.smb.SmbFileSystem;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util2.FileUtils;

public class CloudTransferTask extends TransferTask {
    public CloudTransferTask(int taskId, String srcPath, String targetPath, boolean replace,
            boolean hasPending) {
        super(taskId, srcPath, targetPath, replace, hasPending);
    }

    @Override
    protected int prepareTarget(FileInfo source, FileInfo target) {
        int result = 1;
        boolean isDir = source.isDirectory();

        // Only a directory whose target is missing is prepared; an existing target folder keeps
        // result 1.
        if (isDir && !target.exists3()) {
            updateCurrent(source);
            result = target.countChildren(true);
        }

        // Directories are counted as done here; files are counted later through transferFile.
        if (isDir)
            onItemDone(result, source, target);

        return result;
    }

    @Override
    protected void onItemDone(int result, FileInfo source, FileInfo target) {
        if (result == 2)
            operation.addFailed(source);

        operation.incrementDoneCount();

        // Finishing happens only on the call that reaches the total count, and not when the state
        // is already 2.
        if (operation.getDoneCount() != operation.getTotalCount() || operation.getState() == 2)
            return;

        FileInfo parentFolder = operation.getTargetFolder();

        if (operation.getTargetIdMode() == 2)
            ((NetSession) targetStore).logout(parentFolder.getProperties("file_id").getString(
                    "file_id"));
        else if (!(targetStore instanceof SmbFileSystem))
            ((NetSession) targetStore).logout(operation.getTargetPath());

        finish();
    }

    @Override
    protected void dispatchFolder(FileInfo source, FileInfo target, boolean overWrite) {

        String targetId = operation.getTargetIdMode() == 2 ? target.getProperties("file_id").getString(
                "file_id") : FileUtils.getParentPath(target.getPath3());

        OperationIntents.startMoveFolderOperation(taskId, source.getPath3(), targetId, overWrite,
                false);
    }

    @Override
    protected int copyFile(FileInfo src, FileInfo dest) {

        int result = 2;

        NetFileSystem netDest = ((NetFileSystem) dest);

        switch (operation.getAction()) {
            case 13056:
            case 13568:
            case 14080:
            case 14592:

                // For these actions, with mergeDirs set and canRead false on the target, the copy
                // is skipped and result stays 2; otherwise control falls through to copyTo.
                // Actions outside both groups also leave 2.
                if (mergeDirs && !netDest.canRead()) {
                    break;
                }
            case 12544:
            case 13312:
            case 13824:
            case 14336:
            case 14593:
            case 14594:
                result = netDest.copyTo(src, new ProgressListener() {
                    @Override
                    public void onBytes(long byteSoFar) {
                        operation.addDoneSize(byteSoFar);
                    }
                });
                break;

        }

        return result;
    }
}
