/*
 * Runs one pending paste operation found in OperationCache by task id: execute binds source and
 * destination models, then copies the operation's items into its target path, extra items first
 * when deleteSource is set. Directories go to copyDirectory, which recurses, and files to
 * transferEntry, which streams bytes in transferFile. Each entry yields an outcome code, where 1
 * and 3 count as success and anything else as failure. Operation state 3 stops file copying, and
 * execute ends with finish, which sets state 2.
 */
package obbetra.filexpert.presenter.operation.service.paste.batch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import obbetra.filexpert.util2.MediaScanHelper;

/**
 * defines basics for pasting operation
 */
@SuppressWarnings("unchecked")
public class TransferTask implements Callable {
    /**
     * Both models are bound in execute, so they are null before it runs; destModel also resolves
     * every target path.
     */
    protected FileModel srcModel;
    protected FileModel destModel;
    protected OperationTask operation;
    /**
     * Comes from the constructor's isOption; when true, copyList calls deleteTree on each
     * top-level item whose outcome is 1 or 3.
     */
    protected boolean overwrite;
    /**
     * execute clears this before the child-item pass, so only the extra-items pass and its
     * transferFile calls see it true.
     */
    protected boolean deleteSource;
    protected int taskId;

    public TransferTask(int taskId, boolean isOption, boolean deletePre) {
        this.taskId = taskId;
        overwrite = isOption;
        deleteSource = deletePre;
        operation = (OperationTask) OperationCache.getPending().get(taskId);
    }

    /**
     * Breadth-first listing: root first, then entries in queue order, e.g. root R with directory D
     * (holding f) and file g yields [R, D, g, f]; a missing root leaves the list empty.
     */
    private List collectChildren(FileInfo fileInfo, ConcurrentLinkedQueue queue, List<FileInfo> entire) {
        if (fileInfo.exists3()) {
            List<FileInfo> mates = fileInfo.listChildren(true);
            for (int mi = 0, limit = mates.size(); mi < limit; mi++) {
                queue.add(mates.get(mi));
            }
            entire.add(fileInfo);
            while (!queue.isEmpty()) {
                FileInfo poll = (FileInfo) queue.poll();
                if (poll != null) {
                    entire.add(poll);
                    List<FileInfo> kids = null;
                    if (poll.isDirectory()) {
                        kids = poll.listChildren(true);
                    }
                    if (kids == null || kids.size() == 0) {
                        continue;
                    }
                    for (int ci = 0, kidCount = kids.size(); ci < kidCount; ci++) {
                        queue.add(kids.get(ci));
                    }
                }
            }

        }
        return entire;
    }

    private void copyList(List<FileInfo> transferList, String targetPath) {
        for (int i = 0, listSize = transferList.size(); i < listSize; i++) {
            FileInfo item = transferList.get(i);
            FileInfo target = destModel.getItemByPath(FileUtils.ensureSlash(targetPath).concat(item.getName()));
            int outcome = item.isDirectory() ? copyDirectory(item, target) : transferEntry(item, target);
            // drop the source tree after a successful transfer
            if (overwrite && (outcome == 1 || outcome == 3)) {
                deleteTree(item);
            }
        }
    }

    protected int transferFile(FileInfo src, FileInfo dst) {
        // Starts as failure, so a stop, a skipped prepare or a caught IOException all return 2;
        // only a finished stream copy sets 1.
        int outcome = 2;
        if (deleteSource) {
            MediaScanHelper.removeMediaEntry(dst.getPath3());
        }
        // The || short-circuits, so prepareEntry is not called once state is 3.
        if (operation.getState() == 3 || 2 == prepareEntry(src, dst)) {
            return 2;
        }
        try {
            InputStream in = src.openInputStream();
            OutputStream out = null;
            try {
                out = dst.openOutputStream();
            } finally {
                if (out == null)
                    in.close();
            }
            // Throwing from the listener when state becomes 3 ends the copy through the catch, so
            // outcome stays 2.
            FileUtils.copyStream(in, out, 50 * 1024, new FileUtils.ProgressListener() {
                @Override
                public void onProgress(int bytes) throws IOException {
                    operation.addProgress((long) bytes);
                    if (operation.getState() == 3) {
                        throw new IOException();
                    }
                }
            });
            outcome = 1;
        } catch (IOException e) {
            e.printStackTrace();
            if (!deleteSource) {
                dst.canRead();
            }
        }
        return outcome;
    }

    public Integer execute() {
        // Each side's model is bound to its page's account (the mode), as the page's own model is.
        srcModel = ModelProvider.createBinding(this.operation.getSrcModelId(), this.operation.getSourceMode());
        destModel = ModelProvider.createBinding(this.operation.getDestModelId(), this.operation.getTargetMode());
        String targetPath = operation.getTargetPath();

        // Extra items are copied before child items, while deleteSource is still true.
        if (deleteSource) {
            List<FileInfo> tasks = operation.getExtraItems();
            copyList(tasks, targetPath);
        }
        deleteSource = false;

        // copy files according to given options
        copyList(operation.getChildItems(), targetPath);

        finish();
        return 1;
    }

    /**
     * Called once per entry, by prepareEntry for directories and by transferEntry for files, so
     * the finished count rises by one each.
     */
    protected void completeEntry(int result, FileInfo source, FileInfo destination) {
        if (result == 1 || result == 3) {
            destModel.traverseParallel(destination, source.getPath3(), false);
        } else {
            operation.markFailed(source);
        }
        operation.incrementFinishedCount();
    }

    /**
     * Lists the subtree with collectChildren; walking it backwards handles each entry before its
     * parent directory, and setOption runs only for entries whose canRead returns true.
     */
    protected void deleteTree(FileInfo item) {
        ConcurrentLinkedQueue<FileInfo> queue = new ConcurrentLinkedQueue<>();
        List<FileInfo> seen = new ArrayList<>();
        List<FileInfo> treeItems = collectChildren(item, queue, seen);

        // scan entries in flat list from tail to head
        for (int index = treeItems.size() - 1; index >= 0; index--) {
            FileInfo treeItem = treeItems.get(index);
            String path = treeItem.getPath3();
            boolean directory = treeItem.isDirectory();
            if (treeItem.canRead()) {
                destModel.setOption(path, directory);
            }
        }
    }

    /**
     * Example: directory A with files x and y where x fails gives 2 for A, yet y is still copied;
     * a directory whose prepareEntry result is neither 1 nor 3 is not descended into.
     */
    protected int copyDirectory(FileInfo source, FileInfo destination) {
        int outcome = prepareEntry(source, destination);
        if (outcome == 1 || outcome == 3) {
            // copy source into destination
            List<FileInfo> children = source.listChildren(true);
            for (int index = 0, total = children.size(); index < total; index++) {
                FileInfo item = (FileInfo) children.get(index);
                FileInfo target = destModel.getItemByPath(FileUtils.ensureSlash(destination.getPath3()).concat(item.getName()));
                int childOutcome = item.isDirectory() ? copyDirectory(item, target) : transferEntry(item, target);
                if (childOutcome != 1 && childOutcome != 3) {
                    outcome = 2;
                }

            }
        } else {
            // mark the directory as failed and stop
            operation.markFailed(source);
            operation.setState(1);
            // finish sets the state to 2 at the end of the run.
            outcome = 2;
        }
        return outcome;
    }

    /**
     * The state is read before being overwritten with 2, so the UI event is skipped only when the
     * run ended with state 3.
     */
    protected void finish() {
        int state = operation.getState();
        operation.setState(2);
        if (state != 3) {
            UiEvents.postOperationOne(taskId);
        }
        OperationIntents.startRemoveOperation(taskId);
    }

    protected void recordEntry(FileInfo appResource) {
        operation.setName(appResource.getName());
        operation.setParentPath(FileUtils.getParentDirectory(appResource.getPath3()));
    }

    /**
     * recordEntry, transferFile and completeEntry run in that order, so the operation names the
     * entry before its progress and counts it after.
     */
    protected int transferEntry(FileInfo fileInfo, FileInfo fileInfo2) {
        recordEntry(fileInfo);
        int fi = transferFile(fileInfo, fileInfo2);
        completeEntry(fi, fileInfo, fileInfo2);
        return fi;
    }


    @Override
    public Object call() {
        return execute();
    }

    /**
     * countChildren's return value is used directly as the outcome code; only directories are
     * completed here, files by transferEntry after their copy.
     */
    protected int prepareEntry(FileInfo source, FileInfo destination) {
        boolean folder = source.isDirectory();
        recordEntry(source);

        int kids = destination.countChildren(folder);

        if (folder) {
            completeEntry(kids, source, destination);
        }
        return kids;
    }
}
