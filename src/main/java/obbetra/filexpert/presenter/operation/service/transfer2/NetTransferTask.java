/*
 * Copies one source entry, a file or a whole folder tree, to a network destination for a pending
 * operation, reporting bytes and finished counts into the shared OperationTask. execute binds both
 * models and creates the top target through connect. It then recurses with transferTree for a
 * folder, or copies directly with transferFile. Each file and each folder adds one to the finished
 * count. When that count reaches the total and status is not yet 2, status becomes 2, the
 * connection logs out for targetPath, and the UI event and removal intent are fired.
 */
package obbetra.filexpert.presenter.operation.service.transfer2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetConnection;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;

public class NetTransferTask implements Callable {

    /**
     * Passed to the UI event and the removal intent when the operation ends.
     */
    private int operationIndex;
    /**
     * Set in execute, so every method that uses it must run after the bindings are made.
     */
    private NetConnection connection;
    private OperationTask operation;
    private String sourcePath;
    private String targetPath;

    public NetTransferTask(int index, String src, String dst) {
        operationIndex = index;
        operation = (OperationTask) OperationCache.getPending().get(index);
        sourcePath = src;
        targetPath = dst;
    }

    private void finishIfDone() {
        // Status 2 marks completion; checking it keeps the logout and the finish calls from
        // running a second time.
        if (operation.getTotalCount() == operation.getFinishedCount()
                && operation.getStatus() != 2) {
            operation.setStatus(2);
            connection.logout(targetPath);
            finish();
        }
    }

    private void finish() {
        UiEvents.postOperationOne(operationIndex);
        OperationIntents.startRemoveOperation(operationIndex);
    }

    /**
     * The folder is first created through transferEntry. On result 1 or 3, each child gets a
     * target under the new folder and is copied, recursing into subfolders; any other result ends
     * the whole operation with status 1 and returns 2.
     */
    private int transferTree(FileInfo source, FileInfo target) {
        int result = 2;
        int status = 2;
        if (source.isDirectory()) {
            status = transferEntry(source, target);
        }

        if (status == 1 || status == 3) {
            // A failing child does not stop its siblings; each child records its own result.
            List<FileInfo> entries = source.listChildren(true);
            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                FileInfo entry = (FileInfo) iterator.next();
                FileInfo child = createTarget(entry, target);
                if (entry.isDirectory()) {
                    transferTree(entry, child);
                } else {
                    transferFile(entry, child);
                }
            }

            source.canRead();
            result = status;
        } else {
            // transferEntry has already recorded the failure through finishTransfer.
            if (operation.getStatus() != 2) {
                // Status 1, logout and finish happen only if the operation has not already
                // completed.
                operation.setStatus(1);
                connection.logout(targetPath);
                finish();
            }
        }

        return result;
    }

    /**
     * The child is created under the parent's file_id property, so every target parent must carry
     * one.
     */
    private FileInfo createTarget(FileInfo entry, FileInfo parent) {
        FileInfo child = connection.connect(entry.getName(), entry.isDirectory(),
                parent.getProperties("file_id").getString("file_id"));
        return child;
    }

    /**
     * Sets the displayed name and parent folder, copies with progress, then records the result and
     * counts the file as finished.
     */
    protected int transferFile(FileInfo source, FileInfo target) {
        int result = 2;
        this.prepareTarget(source);
        result = transferWithProgress(source, target);
        finalizeTransfer(result, source, target);
        return result;
    }

    public Integer execute() {
        // Each side's model is bound to its page's account (the mode), as the page's own model is.
        FileModel srcModel = ModelProvider.createBinding(operation.getSrcModelId(), operation.getSourceMode());
        connection = (NetConnection) ModelProvider.createBinding(operation.getDestModelId(), operation.getTargetMode());
        FileInfo source = srcModel.getItemByPath(sourcePath);
        // The top-level target is created with targetPath itself given as its parent.
        NetCountProvider target = connection.connect(source.getName(), source.isDirectory(), targetPath);

        return source.isDirectory() ? transferTree(source, target) : transferFile(source, target);
    }

    /**
     * Used for folders: result 2 marks the source failed, while any other result, 3 included, only
     * counts.
     */
    protected void finishTransfer(int result, FileInfo source, FileInfo target) {
        if (result == 2) {
            operation.markFailed(source);
        }
        operation.incrementFinishedCount();
        finishIfDone();
    }

    protected void prepareTarget(FileInfo source) {
        operation.setName(source.getName());
        operation.setParentPath(FileUtils.getParentDir(source.getPath3()));
    }

    protected int transferEntry(FileInfo source, FileInfo target) {
        boolean dir = source.isDirectory();
        // Only a folder is counted here; a file is counted later in finalizeTransfer.
        int result = target.countChildren(dir);
        if (dir) {
            finishTransfer(result, source, target);
        }
        return result;
    }

    /**
     * Unlike finishTransfer, any result other than 1, including 3, marks the source failed.
     */
    protected void finalizeTransfer(int result, FileInfo source, FileInfo target) {
        if (result == 1) {
            source.canRead();
        } else {
            operation.markFailed(source);
        }
        operation.incrementFinishedCount();
        finishIfDone();
    }

    protected int transferWithProgress(FileInfo source, FileInfo target) {
        int result = 2;
        NetFileSystem sys = (NetFileSystem) target;
        switch (operation.getTargetType()) {
            case 13312:
            case 14593:
                // These two types report byte increments, which are added as they arrive.
                result = sys.copyTo(source, new ProgressListener() {
                    @Override
                    public void onBytes(long l) {
                        operation.addProcessedBytes(l);
                    }

                });
                break;
            case 13824:
                result = sys.copyTo(source, new ProgressListener() {
                    private long last = 0L;

                    @Override
                    public void onBytes(long l) {
                        // the listener reports a running total; only the growth is added
                        long p = last;
                        // E.g. reports of 100 then 250 add 100 then 150; a later report of 40,
                        // lower than the last, adds 40 as a fresh start; a repeated value adds
                        // nothing.
                        if (l != p) {
                            if (l > p) {
                                p = l - p;
                            } else {
                                p = l;
                            }
                            last = l;
                            // The raw running total, not the increment, is passed as the remaining
                            // time.
                            operation.setRemainingTime(l);
                            operation.addProcessedBytes(p);
                        }
                    }

                });
                break;
            // Unlisted target types send nothing and return 2.
            default:
                break;
        }

        return result;
    }

    @Override
    public Object call() {
        return execute();
    }

}
