/*
 * Copies one source entry, a file or a folder tree, between two bound models for a pending
 * operation; CleanupTask and ResumeTransferTask override parts of it. For a folder, collectTree
 * flattens the whole tree into parallel source and target lists, and each entry is then handled in
 * list order; a file is handled alone. Folders go through transferSingle and files through
 * transferOne, each adding to the finished count. If everything succeeded and the paths differ
 * ignoring case, finishBatch runs over the list. Completion sets status 2 and, unless status was
 * 3, notifies the UI and starts removal.
 */
package obbetra.filexpert.presenter.operation.service.transfer2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetConnection;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.MediaScanHelper;

public class TransferTask implements Callable {

    protected int operationIndex;
    protected OperationTask operation;
    protected String sourcePath;
    protected String targetPath;
    /**
     * When true, the media entry at the target path is removed first, and a failed copy skips the
     * to.canRead() call.
     */
    protected boolean overwrite;
    /**
     * Source id mode, stored by resolveSource.
     */
    protected int state;
    protected FileModel srcModel;
    protected FileModel destModel;

    public TransferTask(int index, String src, String target, boolean ow) {
        operationIndex = index;
        operation = (OperationTask) OperationCache.getPending().get(index);
        sourcePath = src;
        targetPath = target;
        overwrite = ow;
    }

    /**
     * For folders: sets the displayed name, then runs transferSingle as a leaf so the folder is
     * counted and completion is checked.
     */
    private int prepareAndTransfer(FileInfo from, FileInfo to) {
        prepareTarget(from);
        return transferSingle(from, to, true);
    }

    protected int transferOne(final FileInfo from, final FileInfo to) {
        int result = 2;
        // A missing source returns 2 without copying.
        if (from.exists3()) {
            String source = from.getPath3();
            String target = to.getPath3();
            // Identical source and target paths count as success without copying.
            if (!source.equals(target)) {
                String path = to.getPath3();
                if (overwrite) {
                    MediaScanHelper.removeMediaEntry(path);
                }
                // Skipped when status is 3. transferSingle with leaf false is a pre-step that
                // counts nothing, and a result of 2 from it stops the copy.
                if (operation.getStatus() != 3 && 2 != transferSingle(from, to, false)) {
                    try {
                        InputStream in = from.openInputStream();
                        OutputStream out = null;
                        try {
                            out = to.openOutputStream();
                        } finally {
                            // If opening the output throws, the input is closed here before the
                            // exception reaches the catch.
                            if (out == null) {
                                in.close();
                            }
                        }
                        // Copies in 30720-byte chunks, and each progress callback adds its byte
                        // count.
                        FileUtils.copyStream(in,
                                out,
                                30720,
                                new FileUtils.ProgressListener() {
                                    @Override
                                    public void onProgress(int l) throws IOException {
                                        operation.addProcessedBytes(l);
                                        // status 3 aborts the copy
                                        if (operation.getStatus() == 3) {
                                            throw new IOException();
                                        }
                                    }
                                });
                        // Reached only when copyStream returns without an exception.
                        result = 1;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        if (!overwrite) {
                            to.canRead();
                        }
                    }
                }
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Returns 1 only if no entry returned 2. A single failure makes the result 2, but the
     * remaining entries are still processed. The list filled here is used by execute for
     * finishBatch.
     */
    protected int transferList(FileInfo source, FileInfo target, List list) {
        int result = 1;
        List copy = new ArrayList();
        ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
        collectTree(source, target, queue, list, copy);

        int size = list.size();

        for (int i = 0; i < size; i++) {
            int r = 1;
            FileInfo from = (FileInfo) list.get(i);
            // copy holds each source's target at the same index, as collectTree built them in
            // step.
            FileInfo to = (FileInfo) copy.get(i);
            if (from.isDirectory()) {
                r = prepareAndTransfer(from, to);
            } else {
                r = transferEntry(from, to);
            }
            if (result != 2 && r == 2) {
                result = 2;
            }
        }
        return result;
    }

    /**
     * countChildren is called only when the target does not exist yet; otherwise the result stays
     * 1.
     */
    protected int transferSingle(FileInfo from, FileInfo to, boolean leaf) {
        int result = 1;
        if (!to.exists3()) {
            result = to.countChildren(leaf);
        }
        if (leaf) {
            completeTransfer(result, from, to);
        }
        return result;
    }

    public Integer execute() {
        // Each side's model is bound to its page's account (the mode), as the page's own model is.
        srcModel = ModelProvider.createBinding(operation.getSrcModelId(), operation.getSourceMode());
        destModel = ModelProvider.createBinding(operation.getDestModelId(), operation.getTargetMode());
        FileInfo source = resolveSource();
        FileInfo target = destModel.getItemByPath(FileUtils.appendSeparator(targetPath)
                + source.getName());
        List list = new ArrayList();
        int result;
        if (source.isDirectory()) {
            result = transferList(source, target, list);
        } else {
            list.add(source);
            result = transferEntry(source, target);
        }

        if (result == 1) {
            String srcPath = source.getPath3();
            String destPath = target.getPath3();
            // Paths that match ignoring case, e.g. /a/File and /a/file, skip finishBatch and only
            // check completion.
            if (!srcPath.toLowerCase().equals(destPath.toLowerCase())) {
                finishBatch(list);
            } else {
                completeIfDone();
            }
        } else {
            // On failure only the top source is marked, and finishBatch does not run.
            operation.markFailed(source);
            completeIfDone();
        }

        return result;
    }

    /**
     * Counts first, then either calls traverseParallel with the source path or marks the source
     * failed, and finally checks completion.
     */
    protected void completeTransfer(int result, FileInfo source, FileInfo target) {
        operation.incrementFinishedCount();
        if (result == 1) {
            String src = source.getPath3();
            destModel.traverseParallel(target, src, false);
        } else {
            operation.markFailed(source);
        }

        completeIfDone();
    }

    /**
     * Walks the list backwards. collectTree adds parents before their children, so each child gets
     * setOption(false) before its folder does.
     */
    protected void finishBatch(List entries) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            FileInfo entry = (FileInfo) entries.get(i);
            String path = entry.getPath3();
            srcModel.setOption(path, false);
            entry.canRead();
        }
        completeIfDone();
    }

    protected void prepareTarget(FileInfo entry) {
        operation.setName(entry.getName());
        operation.setParentPath(FileUtils.getParentDir(entry.getPath3()));
    }

    protected void collectTree(FileInfo from, FileInfo to,
                               ConcurrentLinkedQueue queue, List froms, List tos) {

        // A missing root leaves both lists empty, so transferList processes nothing and returns 1.
        if (from.exists3()) {
            List children = from.listChildren(true);
            int i = 0;
            for (int n = children.size(); i < n; i++) {
                queue.add(children.get(i));
            }
            froms.add(from);
            tos.add(to);
            // maps each source folder path to its counterpart on the destination
            Map map = new HashMap();
            map.put(from.getPath3(), to.getPath3());
            // Breadth-first: the queue holds pending children, and each child is paired with a
            // target built from its parent's mapped destination path.
            while (!queue.isEmpty()) {
                FileInfo child = (FileInfo) queue.poll();
                if (child != null) {
                    froms.add(child);
                    String parentPath = FileUtils.getParentPath(child.getPath3());
                    // getParentPath of a child must equal the parent's getPath3 string exactly, or
                    // the lookup returns null.
                    parentPath = (String) map.get(parentPath);
                    // The destination path is joined with "/" whatever separator the source paths
                    // use.
                    FileInfo target = destModel.getItemByPath(parentPath.concat("/").concat(child.getName()));
                    tos.add(target);
                    List<FileInfo> list = null;
                    if (child.isDirectory()) {
                        list = child.listChildren(true);
                    }
                    // Only folders that have children are mapped, since only their children look
                    // up a parent.
                    if (list != null && list.size() > 0) {
                        map.put(child.getPath3(), target.getPath3());

                        for (FileInfo c : list) {
                            queue.add(c);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for files: sets the displayed name, copies, then records and counts the result without
     * checking completion.
     */
    protected int transferEntry(FileInfo from, FileInfo to) {
        int result = 2;
        prepareTarget(from);
        result = transferOne(from, to);
        finishEntry(result, from, to);
        return result;
    }

    protected FileInfo resolveSource() {
        // Source id mode 2: the source is addressed by its file id, not by path.
        state = operation.getSourceIdMode();
        // The source id mode is stored in state so later steps can tell how the source was
        // reached.
        return state == 2 ? ((NetConnection) srcModel).openSession(sourcePath) : srcModel.getItemByPath(sourcePath);
    }

    /**
     * Counts after recording, unlike completeTransfer, and leaves the completion check to execute.
     */
    protected void finishEntry(int result, FileInfo source, FileInfo target) {
        if (result == 1) {
            destModel.traverseParallel(target, source.getPath3(), false);
        } else {
            operation.markFailed(source);
        }
        operation.incrementFinishedCount();
    }

    protected void completeIfDone() {
        if (operation.getTotalCount() == operation.getFinishedCount()
                && operation.getStatus() != 2) {
            // Status is read before it is set to 2, so an earlier status of 3 still suppresses the
            // UI event and removal.
            int status = operation.getStatus();
            operation.setStatus(2);
            if (status != 3) {
                UiEvents.postOperationOne(operationIndex);
                OperationIntents.startRemoveOperation(operationIndex);
            }
        }
    }

    @Override
    public Object call() {
        return execute();
    }

}
