/*
 * Visits the operation's child items in order, expanding each directory into its whole subtree and
 * handling that subtree children first. Each entry has its name and parent path recorded, canRead
 * called and progress reported; a false result marks the top-level item failed and sets state 1.
 * Once the operation's total count equals its done size, setOption is applied to each child item
 * and finish runs. A flag lets finish post the UI event and start the removal only once per task.
 */
package obbetra.filexpert.presenter.operation.service.paste.batch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util2.FileUtils;

/**
 * Walks the entries of an operation and reports progress for each of them.
 */
public class SyncTask implements Callable {

    /**
     * Read from the operation's destination model id, first in the constructor and again in
     * execute.
     */
    protected FileModel model;

    private OperationTask operation;
    private int taskId;
    /**
     * Set by the first finish call; execute and onProgress can both reach finish.
     */
    private boolean finished;


    /**
     * The task id must already be in OperationCache's pending map, as the operation is read from
     * it and used at once.
     */
    public SyncTask(int taskId) {
        this.taskId = taskId;
        this.operation = (OperationTask) OperationCache.getPending().get(taskId);
        this.model = ModelProvider.getModel(operation.getDestModelId());
    }


    /**
     * Same breadth-first listing as in TransferTask: root first, then queued entries with
     * directory children appended behind, e.g. R holding D (with f) and g gives [R, D, g, f].
     */
    private List collectChildren(FileInfo fi, ConcurrentLinkedQueue queue, List<FileInfo> entire) {
        if (fi.exists3()) {
            List<FileInfo> initial = fi.listChildren(true);
            for (int index = 0, total = initial.size(); index < total; index++) {
                queue.add(initial.get(index));
            }

            entire.add(fi);
            while (!queue.isEmpty()) {
                FileInfo current = (FileInfo) queue.poll();
                if (current != null) {
                    entire.add(current);
                    List<FileInfo> subEntries = null;
                    if (current.isDirectory()) {
                        subEntries = current.listChildren(true);
                    }
                    if (subEntries == null || subEntries.size() == 0) {
                        continue;
                    }

                    for (int index = 0, total = subEntries.size(); index < total; index++) {
                        queue.add(subEntries.get(index));
                    }
                }
            }

        }
        return entire;
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        UiEvents.postOperationOne(taskId);
        OperationIntents.startRemoveOperation(taskId);
    }

    /**
     * A root that no longer exists yields an empty list, so outcome stays false and the item
     * counts as failed.
     */
    private boolean processTree(FileInfo rootItem) {
        if (!rootItem.isDirectory()) {
            return processFile(rootItem);
        }

        List<FileInfo> entries = collectChildren(rootItem, new ConcurrentLinkedQueue<FileInfo>(), new ArrayList<FileInfo>());
        boolean outcome = false;
        // Tail first handles each entry before its parent; the first false stops the walk and
        // marks the root, not the child, failed.
        for (int index = entries.size() - 1; index >= 0; index--) {
            FileInfo child = (FileInfo) entries.get(index);
            outcome = processFile(child);
            if (!outcome) {
                failEntry(rootItem);
                return false;
            }
        }
        return outcome;
    }

    private void failEntry(FileInfo entry) {
        // mark the entry as failed
        operation.markFailed(entry);
        operation.setState(1);
    }

    /**
     * Type and size are read before canRead, and progress is reported whatever canRead returns.
     */
    private boolean processFile(FileInfo item) {
        recordEntry(item);
        boolean dir = item.isDirectory();
        long span = item.getSize2();
        boolean ok = item.canRead();
        onProgress(dir, span);
        return ok;
    }

    public Integer execute() {
        this.model = ModelProvider.getModel(this.operation.getDestModelId());
        List childItems = operation.getChildItems();

        for (int index = 0; index < childItems.size(); index++) {
            FileInfo fileInfo = (FileInfo) childItems.get(index);
            // A failed item does not stop the loop; later items are still processed.
            boolean ok = fileInfo.isDirectory() ? processTree(fileInfo) : processFile(fileInfo);
            if (!ok) {
                failEntry(fileInfo);
            }
        }

        finish();
        return 1;
    }

    protected void recordEntry(FileInfo item) {
        operation.setName(item.getName());
        operation.setParentPath(FileUtils.getParentDirectory(item.getPath3()));
    }

    /**
     * fileSetted receives isDirectory, so directories raise the finished count but add no bytes.
     */
    protected void onProgress(boolean fileSetted, long fileSize) {
        operation.incrementFinishedCount();
        if (!fileSetted) {
            operation.addProgress(fileSize);
        }

        // setOption is applied to the top-level child items only, not to the entries of their
        // subtrees.
        if (operation.getTotalCount() == operation.getDoneSize()) {
            List childItems = operation.getChildItems();
            for (int index = 0; index < childItems.size(); index++) {
                FileInfo child = (FileInfo) childItems.get(index);
                model.setOption(child.getPath3(), child.isDirectory());
            }
            finish();
        }
    }

    @Override
    public Object call() {
        return execute();
    }

}
