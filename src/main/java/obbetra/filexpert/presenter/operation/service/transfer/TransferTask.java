/*
 * Base Callable for copying one source path to a target path for a pending operation; subclasses
 * override how targets are prepared, items counted, folders dispatched and files copied. execute
 * binds the source and target models, resolves both ends, then copies a single file through
 * transferFile or walks one level of a directory. In a directory, files are copied inline, and
 * each subfolder is prepared and handed to a separate operation by dispatchFolder. onItemDone
 * counts every item, and the call that reaches the total runs finish, which reloads the target,
 * sets state 2, fills the done size and posts UI events.
 */
package obbetra.filexpert.presenter.operation.service.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetConnection;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.MediaScanHelper;

public class TransferTask implements Callable {

    protected OperationTask operation;
    protected int taskId, sourceType, targetType;
    protected FileModel sourceStore, targetStore;
    protected String targetPath, sourcePath;
    protected boolean replaceExisting, mergeDirs;

    /**
     * The pending operation is read at construction, so it must already be in OperationCache under
     * taskId; the stores are bound later in execute.
     */
    public TransferTask(int taskId, String source, String target, boolean overWrite,
            boolean mergeDirs) {
        this.taskId = taskId;
        operation = (OperationTask) OperationCache.getPending().get(taskId);
        sourcePath = source;
        targetPath = target;
        replaceExisting = overWrite;
        this.mergeDirs = mergeDirs;
    }

    /**
     * With replaceExisting the top directory is prepared first; a result other than 1 or 3 ends
     * the task, setting state 1 and running finish unless the state is already 2. Only direct
     * children are handled here; subfolders go to dispatchFolder instead of being descended.
     */
    private int copyDirectory(FileInfo source, FileInfo target) {
        int result = 1;

        if (replaceExisting) {
            result = prepareTarget(source, target);
        }

        if (!(result == 1 || result == 3)) {
            // prepareTarget has already recorded the failure through onItemDone.
            if (operation.getState() != 2) {
                operation.setState(1);
                finish();
            }
            result = 2;

            return result;
        }

        List<FileInfo> items = source.listChildren(true);

        for (FileInfo child : items) {
            FileInfo childTarget = resolveChild(child, target);

            if (child.isDirectory()) {
                result = prepareTarget(child, childTarget);

                // A failed subfolder calls finish, but the loop goes on with later children; the
                // returned value is the last subfolder's result, since files leave result
                // unchanged.
                if (result == 1 || result == 3) {
                    dispatchFolder(child, childTarget, false);
                } else {
                    finish();
                }
            } else {
                transferFile(child, childTarget);
            }
        }

        return result;
    }

    /**
     * Marks the source as current, then calls countChildren only when the target does not exist;
     * an existing target keeps 1. Directories are counted done here, files through transferFile.
     */
    protected int prepareTarget(FileInfo source, FileInfo target) {
        boolean conflict = false;
        int result = 1;
        boolean isDir = source.isDirectory();

        updateCurrent(source);

        conflict = target.exists3();

        if (!conflict)
            result = target.countChildren(isDir);

        if (isDir)
            onItemDone(result, source, target);

        return result;
    }

    public Integer execute() {
        FileInfo src, dest;

        // Each side's model is bound to its page's account (the mode), as the page's own model is.
        sourceStore = ModelProvider.createBinding(operation.getSrcModelId(), operation.getSourceMode());

        targetStore = ModelProvider.createBinding(operation.getDestModelId(), operation.getTargetMode());

        src = resolveSource();

        dest = resolveTarget(src);

        // A file returns transferFile's result, a directory copyDirectory's.
        return src.isDirectory() ? copyDirectory(src, dest) : transferFile(src, dest);
    }

    protected FileInfo resolveTarget(FileInfo src) {
        FileInfo dir;
        String filename;

        targetType = operation.getTargetIdMode();

        // In id mode 2 the target path is an id: with replaceExisting a child named like the
        // source is connected under it, otherwise the id itself is opened. Other modes append the
        // name from OperationCalculator to the target path after adding a separator.
        if (targetType == 2) {
            if (replaceExisting)
                dir = ((NetConnection) targetStore).connect(src.getName(), src.isDirectory(),
                        targetPath);
            else
                dir = ((NetConnection) targetStore).openSession(targetPath);
        } else {
            filename = OperationCalculator.getTargetName(operation.getSourceType(), src);
            dir = targetStore.getItemByPath(FileUtils.appendSeparator(targetPath).concat(filename));
        }

        return dir;
    }

    protected void onItemDone(int result, FileInfo source, FileInfo target) {
        if (result == 1) {
            // Action 17408 traverses the target store from the source path; other actions make the
            // target the current directory.
            if (operation.getAction() == 17408)
                targetStore.traverseParallel(target, source.getPath3(), false);
            else
                targetStore.setCurrentDir(target);
        } else {
            operation.addFailed(source);
        }

        operation.incrementDoneCount();

        if (operation.getDoneCount() != operation.getTotalCount() || operation.getState() == 2)
            return;

        finish();
    }

    protected void dispatchFolder(FileInfo source, FileInfo target, boolean overWrite) {
        String src;

        // In source id mode 2 the folder is identified by its file_id property, else by its path.
        src = sourceType == 2 ? source.getProperties("file_id").getString(
                "file_id") : source.getPath3();

        OperationIntents.startMoveOperation(taskId, src, FileUtils.getParentPath(target.getPath3()),
                overWrite, false);
    }

    /**
     * Returns 2 for a missing source, and 1 with no copy when the source and target paths are
     * equal. It returns 2 when the state is 3 or prepareTarget gives 2, and otherwise returns the
     * outcome of the stream copy.
     */
    protected int copyFile(FileInfo src, FileInfo dest) {
        int result = 1;
        String targetPath = dest.getPath3();

        if (!src.exists3())
            return 2;

        if (src.getPath3().equals(targetPath))
            return result;

        // With mergeDirs, a merge target whose path matches ignoring case (e.g. /a/B.txt against
        // /a/b.txt) supplies the path. setOption is called on that path and its media entry is
        // removed before copying.
        if (mergeDirs) {
            String path = targetPath;
            List<FileInfo> aggTargets = operation.getMergeTargets();

            for (FileInfo f : aggTargets) {
                String p = f.getPath3();

                if (p.toLowerCase().equals(targetPath.toLowerCase())) {
                    path = p;
                    f.canRead();

                    break;
                }
            }

            targetStore.setOption(path, dest.isDirectory());
            MediaScanHelper.removeMediaEntry(path);
        }

        if (operation.getState() == 3)
            return 2;

        result = (2 == prepareTarget(src, dest)) ? 2 : 1;

        if (result == 2)
            return result;

        try {
            // If opening the output fails, the input is closed before the exception reaches the
            // catch below, which yields 2.
            InputStream in = src.openInputStream();
            OutputStream out = null;
            try {
                out = dest.openOutputStream();
            } finally {
                if (out == null)
                    in.close();
            }
            // Each progress callback adds to the done size; a state of 3 throws, so the copy stops
            // and returns 2.
            FileUtils.copyStream(in, out, 0,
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

            if (!mergeDirs)
                dest.canRead();

            result = 2;
        }

        return result;
    }

    protected FileInfo resolveSource() {
        FileInfo src = null;

        sourceType = operation.getSourceIdMode();

        // Sets sourceType, which dispatchFolder later reads; in id mode 2 sourcePath is opened as
        // a session id.
        if (sourceType == 2)
            src = ((NetConnection) sourceStore).openSession(sourcePath);
        else
            src = sourceStore.getItemByPath(sourcePath);

        return src;
    }

    protected void updateCurrent(FileInfo file) {
        operation.setCurrentName(file.getName());
        operation.setCurrentPath(FileUtils.getParentPath(file.getPath3()));
    }

    protected FileInfo resolveChild(FileInfo dir, FileInfo parent) {
        FileInfo newParent = null;

        // Child targets follow the same id-or-path rule as resolveTarget, using the parent's
        // file_id in id mode 2. targetType is set by resolveTarget, so that must run first.
        if (targetType == 2)
            newParent = ((NetConnection) targetStore).connect(dir.getName(),
                    dir.isDirectory(), parent.getProperties("file_id").getString("file_id"));
        else
            newParent = targetStore.getItemByPath(FileUtils.appendSeparator(parent.getPath3())
                    .concat(dir.getName()));

        return newParent;
    }

    /**
     * Runs both on completion and on failure. postOperationTwo always fires, but a prior state of
     * 3 skips postOperationOne and the removal.
     */
    protected void finish() {
        int state;

        targetStore.reload();
        state = operation.getState();
        operation.setState(2);
        operation.setDoneSize(operation.getTotalSize());

        UiEvents.postOperationTwo(taskId);

        if (state == 3)
            return;

        UiEvents.postOperationOne(taskId);
        OperationIntents.startRemoveOperation(taskId);
    }

    @Override
    public Object call() {
        return execute();
    }

    /**
     * Every file, whether it succeeds or fails, goes through onItemDone, so the done count rises
     * once per file.
     */
    protected int transferFile(FileInfo source, FileInfo target) {
        int result = 1;

        updateCurrent(source);
        result = copyFile(source, target);
        onItemDone(result, source, target);

        return result;
    }
}
