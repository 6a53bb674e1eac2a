/*
 * TransferTask variant where both sides are addressed by file id. Subfolders start a create-folder
 * operation with the source and target file ids. A file is copied by opening the source into the
 * target's parent_id and traversing the target store with the resulting session. Each counted item
 * adds its source size to the done size.
 */
package obbetra.filexpert.presenter.operation.service.transfer;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;

public class RemoteCopyTask extends TransferTask {
    public RemoteCopyTask(int taskId, String srcPath, String targetPath, boolean replace) {
        // Folder merging is always off for this task.
        super(taskId, srcPath, targetPath, replace, false);
    }

    @Override
    protected int prepareTarget(FileInfo source, FileInfo target) {
        boolean isDir = source.isDirectory();

        int result = 1;

        if (isDir && !target.exists3()) {
            updateCurrent(source);
            result = target.countChildren(true);
        }

        if (isDir)
            onItemDone(result, source, target);
        return result;
    }

    @Override
    protected void onItemDone(int result, FileInfo source, FileInfo target) {
        operation.incrementDoneCount();
        operation.addDoneSize(source.getSize2());

        if (result == 2)
            operation.addFailed(source);

        if (operation.getDoneCount() != operation.getTotalCount() || operation.getState() == 2)
            return;

        finish();
    }

    @Override
    protected void dispatchFolder(FileInfo source, FileInfo target, boolean replace) {
        String id = target.getProperties("file_id").getString("file_id");
        String parentId = source.getProperties("file_id").getString("file_id");

        OperationIntents.startCreateFolderOperation(taskId, parentId, id, replace);
    }

    @Override
    protected int copyFile(FileInfo source, FileInfo target) {
        int result = 1;
        int state = operation.getAction();

        // For actions 13312, 14080, 14336 and 14593, a non-null session from openFile gives 1; a
        // null session falls through to default, and any other action also yields 2.
        switch (state) {
            case 13312:
            case 14080:
            case 14336:
            case 14593:
                NetFileSystem session = ((NetFileSystem) source).openFile(target.getProperties("parent_id").getString("parent_id"), null);

                if (session != null) {
                    targetStore.traverseParallel(session, null, true);
                    break;
                }
            default:
                result = 2;
                break;
        }

        return result;
    }
}
