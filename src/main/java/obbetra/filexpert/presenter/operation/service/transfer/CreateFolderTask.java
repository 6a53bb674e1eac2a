/*
 * Creates one named child under a parent in a network store for a pending operation, then updates
 * the operation's counters. execute resolves the parent as a session when the target id mode is 2,
 * or by path otherwise, and opens the child through openFile with no listener. onDone counts the
 * item and traverses the store on success or records the parent as failed. It finishes the
 * operation once the done count reaches the total.
 */
package obbetra.filexpert.presenter.operation.service.transfer;

import java.util.concurrent.Callable;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetConnection;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;

public class CreateFolderTask implements Callable {
    protected String folderName, parentPath;
    protected FileModel store;
    protected int sessionId;
    protected OperationTask operation;
    protected int taskId;

    public CreateFolderTask(int taskId, String parentPath, String name) {
        this.taskId = taskId;
        operation = (OperationTask) OperationCache.getPending().get(taskId);
        this.parentPath = parentPath;
        folderName = name;
        // The source model type also selects the store in which the folder is created.
        sessionId = operation.getSrcModelId();
    }

    private void onDone(int result, FileInfo parent, FileInfo child) {
        operation.incrementDoneCount();
        // The parent's size, not the child's, is added to the done size.
        operation.addDoneSize(parent.getSize2());

        if(result == 1)
            store.traverseParallel(child, parent.getPath3(), false);
        else
            operation.addFailed(parent);

        if (operation.getDoneCount() != operation.getTotalCount() || operation.getState() == 2)
            return;

        operation.setState(2);
        UiEvents.postOperationOne(taskId);
        OperationIntents.startRemoveOperation(taskId);
    }

    private void updateCurrent(FileInfo current) {
        operation.setCurrentName(current.getName());
        operation.setCurrentPath(FileUtils.getParentPath(current.getPath3()));
    }

    public Integer execute() {
        FileInfo cur;
        NetFileSystem dir;
        int result = 2;

        // The store is fetched here rather than in the constructor; onDone relies on it being set
        // first.
        store = ModelProvider.getModel(sessionId);

        if(operation.getTargetIdMode() == 2)
            dir = ((NetConnection)store).openSession(parentPath);
        else
            dir = (NetFileSystem)store.getItemByPath(parentPath);

        updateCurrent(dir);

        // A non-null return is taken as success; otherwise result keeps its starting value of 2.
        cur = dir.openFile(folderName, null);

        if(cur != null)
            result = 1;

        onDone(result, dir, cur);
        return Integer.valueOf(result);
    }

    @Override
    public Object call() {
        return execute();
    }
}
