/*
 * Extracts one archive for a pending OperationTask, either the selected entries or, in batch mode,
 * the whole archive, into a target folder chosen so it does not clash with existing files. execute
 * runs extract and then finish. extract calls prepareTarget to settle the folder, switches to a
 * temporary directory when the target sits on the external SD card or another root, and then calls
 * extractSelected or extractAll. Callbacks feed progress and names into the task, and onExtracted
 * moves each entry to the real target when redirected and records its path with ArchiveUtils. In
 * batch mode finish counts completed archives on the OperationTask, and complete runs once the
 * count reaches the total or a run was cancelled.
 */
package obbetra.filexpert.presenter.operation.service.transfer.task;

import android.os.Bundle;

import com.orhanobut.logger.Logger;

import java.util.concurrent.Callable;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileNodeFactory;
import obbetra.filexpert.model.implement.archive.Archive2;
import obbetra.filexpert.model.implement.archive.ExtractCallback;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.EmailValidator;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.SafFileOps;

public class ExtractTask implements Callable {

    protected int operationId;
    protected OperationTask operation;
    protected FileNodeFactory fileModel;
    /**
     * Path of the archive to open; extract strips its archive suffix before use.
     */
    private String archivePath;
    /**
     * Working output directory: the target after prepareTarget, replaced by a temporary directory
     * when redirected.
     */
    private String currentPath;
    /**
     * The target saved before any redirection; onExtracted moves entries under it.
     */
    private String realPath;
    /**
     * Controls both the move in onExtracted and the "real_path" extra from createExtras.
     */
    private boolean redirected;

    public ExtractTask(int taskId, String archiveFile) {
        operationId = taskId;
        operation = (OperationTask) OperationCache.getPending().get(taskId);
        // The model is chosen by the operation's model type.
        fileModel = (FileNodeFactory) ModelProvider.getModel(operation.getModelType());
        archivePath = archiveFile;
        currentPath = operation.getTargetPath();
        redirected = false;
    }

    private int extract(String pref, String suff) {
        int status = 2;
        // An empty archive path skips all work and leaves status 2, which execute still passes to
        // finish.
        if (!archivePath.isEmpty()) {
            prepareTarget(currentPath);
            // prepareTarget may replace currentPath, so realPath is taken only after it.
            realPath = currentPath;

            // Storage that cannot be written directly is extracted to a temporary directory first.
            if (AppInfoUtils.isApi21OrAbove()) {
                if (SafFileOps.isInExtSdcard(currentPath)) {
                    if (SafFileOps.getExtSdcardUri() == null) {
                        // Without the SD card URI the task returns 2 before opening the archive;
                        // execute still calls finish with it.
                        return status;
                    }
                    redirected = true;
                    currentPath = FileUtils2.getTempDir(DateUtils.getTimestamp()).getPath();
                }
            }

            if (AppInfoUtils.isApi23OrAbove()) {
                if (SafFileOps.isInOtherRoot(currentPath)) {
                    if (SafFileOps.getUsbRootUri() == null) {
                        // Same rule for another root: no USB root URI returns 2 at once.
                        return status;
                    }
                    redirected = true;
                    currentPath = FileUtils2.getTempDir(DateUtils.getTimestamp()).getPath();
                }
            }

            archivePath = ArchiveUtils.removeArchiveSuffix(archivePath);
            Archive2 extracthandler = fileModel.createNode(archivePath, pref, false);
            // A batch task extracts every entry of its own archive; otherwise the operation's file
            // list selects the entries.
            if (operation.isBatch()) {
                status = extractToDirectory(extracthandler, currentPath, pref, suff);
            } else {
                status = extractToPath(extracthandler, currentPath, pref, suff);
            }
        }
        return status;
    }

    /**
     * Returns the status extractSelected reports, or 6 when onProgress aborted on a cancel.
     */
    private int extractToPath(Archive2 archiveReader, String confirmedPath,
            String prefix, String suffix) {
        try {
            return archiveReader.extractSelected(operation.getFiles(), confirmedPath, prefix,
                    suffix, createExtras(), new ExtractCallback() {
                        @Override
                        public void onProgress(long value) throws InterruptedException {
                            ExtractTask.this.onProgress(value);
                        }

                        @Override
                        public void onCurrentFile(String fileName) {
                            ExtractTask.this.onCurrentFile(fileName);
                        }

                        @Override
                        public void onExtracted(boolean success, String confirmedPath,
                                String confirmedName) {
                            ExtractTask.this.onExtracted(success, confirmedPath, confirmedName);
                        }
                    });
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 6;
        }
    }

    /**
     * Like extractToPath, but for every entry, rooted at rootPath.
     */
    private int extractToDirectory(Archive2 archiveReader, String rootPath, 
            String prefix, String suffix) {
        try {
            return archiveReader.extractAll(rootPath, prefix, suffix, 
                    createExtras(), new ExtractCallback() {
                        @Override
                        public void onProgress(long value) throws InterruptedException {
                            ExtractTask.this.onProgress(value);
                        }

                        @Override
                        public void onCurrentFile(String fileName) {
                            ExtractTask.this.onCurrentFile(fileName);
                        }

                        @Override
                        public void onExtracted(boolean success, String confirmedPath,
                                String confirmedName) {
                            ExtractTask.this.onExtracted(success, confirmedPath, confirmedName);
                        }
                    });
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 6;
        }
    }

    /**
     * A non-batch task completes at once. A batch task bumps the finished count and completes only
     * on the last archive or on status 6; e.g. with a total of 3, the first two calls only
     * increment and the third completes with its own status.
     */
    private void finish(int status) {
        if (!operation.isBatch()) {
            complete(status);
            return;
        }
        operation.incrementFinished();
        if (operation.getFinishedCount() == operation.getTotalCount() || status == 6) {
            complete(status);
        }
    }

    /**
     * Throwing on state 3 stops the archive code midway; the catch in the extract methods turns it
     * into status 6.
     */
    private void onProgress(long addProgress) throws InterruptedException {
        if (operation.getState() == 3) {
            throw new InterruptedException();
        }
        operation.addProgress(addProgress);
    }

    /**
     * The raw path is shown as is, without splitting into name and parent.
     */
    private void onCurrentFile(String rawPath) {
        operation.setCurrentName(rawPath);
    }

    /**
     * Failed entries are only logged; each successful one becomes the model's current directory
     * and is recorded with addTempPath, and complete settles those records later.
     */
    private void onExtracted(boolean success, String confirmedPath, String confirmedName) {
        if (success) {
            FileInfo extractedFile;
            String extractedPath;
            if (!redirected) {
                extractedFile = fileModel.getItemByPath(confirmedPath);
                extractedPath = confirmedPath;
            } else {
                // When redirected, each extracted entry is moved to the real target joined with its
                // confirmed name before it is added to the model.
                extractedPath = FileUtils.appendSeparator(realPath).concat(confirmedName);
                // The entry is moved before the model lookup, so the model item reflects the final
                // location.
                SafFileOps.movePath(confirmedPath, extractedPath);
                extractedFile = fileModel.getItemByPath(extractedPath);
            }
            fileModel.setCurrentDir(extractedFile);
            ArchiveUtils.addTempPath(extractedPath);
        }
        Logger.d("extract finish value = " + operation.getProgress()
                + " max = " + operation.getMax());
    }

    /**
     * Carries the temporary directory under "real_path" only when redirected; otherwise the Bundle
     * is empty.
     */
    private Bundle createExtras() {
        Bundle extraData = new Bundle();
        if (redirected) {
            extraData.putString("real_path", currentPath);
        }
        return extraData;
    }

    private void complete(int status) {
        // Also clears FileNameResolver's static names, which are shared with other tasks.
        fileModel.reload();
        operation.setState(2);
        operation.setResult(status);
        operation.setProgress(operation.getMax());
        operation.setCompletedCount(operation.getTotalCount());
        UiEvents.postOperationTwo(operationId);
        UiEvents.postOperationOne(operationId);
        OperationIntents.startRemoveOperation(operationId);
        FileNameResolver.clearNames();
        // Recorded paths go through clearTempList on result 1 and through clearTempFiles on any
        // other result.
        if (status == 1) {
            ArchiveUtils.clearTempList();
        } else {
            ArchiveUtils.clearTempFiles();
        }
    }

    // Picks a folder that does not exist yet and creates it as the extraction target.
    private void prepareTarget(String targetPath) {
        // The first file is read even in batch mode, so the operation's file list must not be
        // empty.
        FileInfo archiveInfo = (FileInfo) operation.getFiles().get(0);
        // A batch task's own archive is named by its path alone, so the archive is not opened.
        String archiveFile = operation.isBatch() ? archivePath : archiveInfo.getPath3();
        String archiveName = operation.isBatch() ? FileUtils.getName(archivePath) : archiveInfo.getName();
        String archiveDir = ArchiveUtils.buildExtractPath(archiveFile, archiveName);
        // If the archive's default extraction path differs from the target, a subfolder named
        // after the stem is added; e.g. target /sdcard/out and "docs.zip" give /sdcard/out/docs,
        // with createdFolder set. The stem cuts at the last dot, so "a.tar.gz" gives "a.tar".
        if (!archiveDir.equals(targetPath)) {
            String archiveStem = archiveName;
            if (archiveName.contains(".")) {
                int dotIndex = archiveName.lastIndexOf(".");
                archiveStem = archiveName.substring(0, dotIndex);
            }
            targetPath = FileUtils.appendSeparator(targetPath).concat(archiveStem);
            operation.setCreatedFolder(true);
        }

        FileInfo existingFile = fileModel.getItemByPath(targetPath);

        // If that folder exists, "_N" is tried until a name is free. With a dot, a trailing "_N"
        // is stripped first, so an existing "pack_3.d" leads to pack_1.d, pack_2.d and so on.
        // Without a dot, "docs" gives docs_1, docs_2, and "docs_2" gives docs_2_1.
        if (existingFile.exists3()) {
            String parentDir = FileUtils.getParent(targetPath);
            String displayName = FileUtils.getName(targetPath);
            String extension = "";
            String baseName = displayName;
            boolean hasExtension = displayName.contains(".");

            if (hasExtension) {
                int dotIndex = displayName.lastIndexOf(".");
                String rawBase = displayName.substring(0, dotIndex);
                baseName = rawBase;
                if (EmailValidator.hasIndexSuffix(rawBase)) {
                    baseName = rawBase.substring(0, rawBase.lastIndexOf("_"));
                }
                extension = displayName.substring(dotIndex);
            }

            int integer = 0;
            do {
                integer++;
                String newName;
                if (hasExtension) {
                    newName = baseName + "_" + integer + extension;
                } else {
                    newName = baseName + "_" + integer;
                }
                targetPath = FileUtils.appendSeparator(parentDir).concat(newName);
                existingFile = fileModel.getItemByPath(targetPath);
            } while (existingFile.exists3());
        }

        // The chosen folder is adopted as model directory, currentPath and the operation's target
        // only when countChildren(true) returns 1; otherwise currentPath stays at the original
        // target.
        if (existingFile.countChildren(true) == 1) {
            fileModel.setCurrentDir(existingFile);
            currentPath = targetPath;
            operation.setTargetFile(existingFile);
            operation.setTargetPath(targetPath);
        }
    }

    /**
     * The status reaches the operation only through finish; the value returned to the executor is
     * always 1.
     */
    public Integer execute() {
        int status = extract(operation.getFilter(), operation.getSuffix());
        finish(status);
        return 1;
    }

    @Override
    public Object call() {
        return execute();
    }
}
