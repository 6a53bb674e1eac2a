/*
 * Copies lists of items held by a pending operation to its target path, one item at a time through
 * NetFileSystem.openFile. In recursive mode it removes each source tree after a copy that returned
 * non-null. The constructor binds a source model and a target model to their page modes, and
 * execute runs the pending items first when asked, then the main items. onDone counts each item,
 * traverses the source store on success and records failures. The call that reaches the total
 * count sets state 2, posts the UI event and starts the removal.
 */
package obbetra.filexpert.presenter.operation.service.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;

/**
 *
 * 批量拷贝任务
 *
 */
public class BatchCopyTask implements Callable {

    protected OperationTask operation; // 具体任务
    protected FileModel sourceStore; // 源存储器
    protected FileModel targetStore; // 目标
    protected int taskId; // 任务id
    protected boolean hasPending;
    protected boolean recursive;

    /**
     * The operation must already be pending in OperationCache under taskId.
     */
    public BatchCopyTask(int taskId, boolean isRecursive, boolean hasPending) {
        this.taskId = taskId;
        recursive = isRecursive;
        this.hasPending = hasPending;
        operation = (OperationTask) OperationCache.getPending().get(taskId);
        // Each side's model is bound to its page's account (the mode), as the page's own model is.
        sourceStore = ModelProvider.createBinding(operation.getSrcModelId(), operation.getSourceMode());
        targetStore = ModelProvider.createBinding(operation.getDestModelId(), operation.getTargetMode());
    }

    /**
     * Breadth-first walk that returns list with source first and then its descendants level by
     * level, using queue as the work list; a source whose exists3 is false leaves list unchanged.
     * Only items whose isDirectory is true are expanded. E.g. a/ holding b/ and c, with b/ holding
     * d, gives a, b, c, d, in the order listChildren returns them.
     */
    private List collect(FileInfo source, ConcurrentLinkedQueue<FileInfo> queue, List list) {

        if (source.exists3()) {
            FileInfo current;
            List children;

            children = source.listChildren(true);

            int size = children.size();

            for (int i = 0; i < size; i++)
                queue.add((FileInfo) children.get(i));

            list.add(source);

            for (; !queue.isEmpty(); ) {
                current = queue.poll();

                if (current != null) {
                    list.add(current);
                    children = null;

                    if (current.isDirectory())
                        children = current.listChildren(true);
                    //保存所有文件的信息

                    if (children != null && children.size() != 0) {

                        size = children.size();

                        for (int j = 0; j < size; j++) {
                            queue.add((FileInfo) children.get(j));
                        }
                    }
                }
            }
        }

        return list;
    }

    private void onDone(int result, FileInfo source, FileInfo target) {
        operation.incrementDoneCount();

        if (result == 1)
            sourceStore.traverseParallel(target, source.getPath3(), false);
        else
            operation.addFailed(source);

        if (operation.getDoneCount() != operation.getTotalCount() || operation.getState() == 2)
            return;

        operation.setState(2);
        UiEvents.postOperationOne(taskId);
        OperationIntents.startRemoveOperation(taskId);
    }

    private void updateCurrent(FileInfo info) {
        operation.setCurrentName(info.getName());
        operation.setCurrentPath(FileUtils.getParentPath(info.getPath3()));
    }

    private void copyAll(List source, String targetPath) {
        int result;
        Iterator iter = source.iterator();

        while (iter.hasNext()) {
            // Every item in the list must be a NetFileSystem, or this cast throws
            // ClassCastException.
            NetFileSystem file = (NetFileSystem) iter.next();
            updateCurrent(file);

            NetFileSystem copied = file.openFile(targetPath, new ProgressListener() {
                @Override
                public void onBytes(long byteSoFar) {
                    operation.addDoneSize(byteSoFar);
                }
            });

            // A null return from openFile counts as failure (2), and onDone then gets a null
            // target.
            result = (copied != null) ? 1 : 2;

            onDone(result, file, copied);

            // Only a successful copy (1) leads to removing the source tree in recursive mode.
            if (recursive && (result == 1 || result == 3))
                deleteTree(file);
        }
    }

    public Integer execute() {
        String targetPath;

        targetPath = operation.getTargetPath();

        if (hasPending)
            copyAll(operation.getPendingItems(), targetPath);
        // Pending items are copied at most once per task instance.
        hasPending = false;

        copyAll(operation.getItems(), targetPath);

        return 1;
    }

    /**
     * Gathers the tree through collect, then calls setOption on the target store in reverse order,
     * so children come before their parent directory; items whose canRead is false are skipped.
     */
    protected void deleteTree(FileInfo file) {
        String filePath;
        boolean isDir;
        ConcurrentLinkedQueue<FileInfo> queue = new ConcurrentLinkedQueue<FileInfo>();
        List<FileInfo> list = new ArrayList<FileInfo>();
        FileInfo current;

        list = collect(file, queue, list);

        for (int i = list.size() - 1; i >= 0; i--) {
            current = list.get(i);
            filePath = current.getPath3();
            isDir = current.isDirectory();

            if (current.canRead())
                targetStore.setOption(filePath, isDir);
        }
    }

    @Override
    public Object call() {
        return execute();
    }
}
