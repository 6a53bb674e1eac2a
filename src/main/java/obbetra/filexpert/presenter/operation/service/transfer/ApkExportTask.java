/*
 * Copies one item, looked up by name in the operation's source model, into the operation's target
 * directory, as a Callable for a pending operation taken from OperationCache by task id. execute
 * picks the target item, and transfer marks the item as current and then copies it through
 * copyRemote when the action is 13824 or through copyLocal otherwise. onTransferred then counts
 * the item and records any failure. When the done count reaches the total, it sets state 2, posts
 * the UI event unless the prior state was 3, and starts the removal. For action 13824 it also logs
 * the NetSession out.
 */
package obbetra.filexpert.presenter.operation.service.transfer;

import java.io.IOException;
import java.util.concurrent.Callable;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;

public class ApkExportTask implements Callable {
    private int taskId;
    private OperationTask operation;
    private FileModel store;
    private String name, directory;

    /**
     * The operation is read here, so taskId must already be in OperationCache's pending map; the
     * target directory and target store come from that operation's target path and action.
     */
    public ApkExportTask(int taskId, String name) {
        this.taskId = taskId;
        this.name = name;
        operation = (OperationTask) OperationCache.getPending().get(taskId);
        directory = operation.getTargetPath();
        store = ModelProvider.getModel(operation.getAction());
    }

    /**
     * Yields 1 for an existing item and otherwise whatever countChildren(false) returns; copyLocal
     * treats a 2 from here as failure and skips the copy.
     */
    private int createIfMissing(FileInfo item) {

        return item.exists3() ? 1 : item.countChildren(false);
    }

    private int transfer(FileInfo source, FileInfo target) {
        updateCurrent(source);

        int result = copy(source, target);

        onTransferred(result, source, target);

        return result;
    }

    private void onTransferred(int result, FileInfo source, FileInfo target) {
        operation.incrementDoneCount();

        if (result == 1) {
            // For action 13824 the target store is not traversed; that action ends with a logout
            // of the session below instead.
            if (operation.getAction() != 13824)
                store.traverseParallel(target, source.getPath3(), false);
        } else {
            operation.setResult(result);
            operation.addFailed(source);
        }

        // Finishing runs once: only the call that brings the done count up to the total does it,
        // and a state already at 2 blocks a second run.
        if (operation.getDoneCount() != operation.getTotalCount() || operation.getState() == 2)
            return;

        int state = operation.getState();
        operation.setState(2);
        operation.setDoneSize(operation.getTotalSize());
        // A prior state of 3 suppresses the UI event, but removal is still started.
        if (state != 3)
            UiEvents.postOperationOne(taskId);

        OperationIntents.startRemoveOperation(taskId);

        if (operation.getAction() == 13824)
            ((NetSession) store).logout(operation.getTargetPath());
    }

    private int copy(FileInfo source, FileInfo target) {
        int state = operation.getAction();

        return (state == 13824) ? copyRemote(source, target) : copyLocal(source, target);
    }

    private void updateCurrent(FileInfo item) {
        operation.setCurrentName(item.getName());
        operation.setCurrentPath(FileUtils.getParentPath(item.getPath3()));
    }

    private int copyLocal(FileInfo source, FileInfo target) {
        int result = 2;
        boolean failed = 2 == createIfMissing(target) || (operation.getState() == 3);

        if (failed)
            return result;

        try {
            // Copies in 524288-byte chunks; each progress callback adds to the done size and
            // throws once the state turns 3, which lands in the catch below and yields 2.
            FileUtils.copyStream(source.openInputStream(),
                    target.openOutputStream(),
                    524288,
                    new FileUtils.ProgressListener() {
                        @Override
                        public void onProgress(int n) throws IOException {
                            operation.addDoneSize(n);
                            if (operation.getState() == 3)
                                throw new IOException();
                        }
                    });

            result = 1;
        } catch (IOException e) {
            e.printStackTrace();
            result = 2;
            target.canRead();
        }
        return result;
    }

    private int copyRemote(FileInfo source, FileInfo target) {
        int result = 2;
        // Only a source with a positive size and a state other than 3 is copied; otherwise result
        // stays 2. Each callback adds byteSoFar to the done size.
        result = (source.getSize2() > 0 && operation.getState() != 3)? ((NetFileSystem) target).copyTo(source, new ProgressListener() {
            @Override
            public void onBytes(long byteSoFar) {
                operation.addDoneSize(byteSoFar);
            }
        }) : result;

        return result;
    }

    public Integer execute() {
        FileModel srcStore = ModelProvider.getModel(operation.getSrcModelId());

        FileInfo src = srcStore.getItemByPath(name);
        String filename = src.getName();
        // For operation type 9472, a file whose extension is not apk is saved as
        // name_versionName.apk in the directory, e.g. "Notes" with versionName 1.2 becomes
        // directory/Notes_1.2.apk; an apk file, or any other operation type, keeps its name.
        FileInfo target = operation.getOperationType() == 9472 ?
                FileUtils.getExtension(filename).equals("apk") ?
                        store.getItemByPath(FileUtils.joinPath(directory, filename))
                        :
                        store.getItemByPath(directory
                                + "/" + filename
                                + "_"
                                + src.getProperties("versionName").getString("versionName")
                                + ".apk"
                        )
                :
                store.getItemByPath(FileUtils.joinPath(directory, filename));

        transfer(src, target);

        // Returns 1 whatever transfer yields; the outcome is recorded on the operation instead.
        return 1;
    }

    @Override
    public Object call() {
        return execute();
    }
}
