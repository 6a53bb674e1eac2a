/*
 * Extends the copy task with a routing step that picks which service intents carry the items.
 * Renames, syncs or moves go out when showResult found source and target mergeable or of the same
 * restricted type; link or sync-conflict intents when the target is restricted; copy-conflict
 * intents when only the source is; conflict or move intents otherwise. showResult must run before
 * copyFiles, because it sets the three flags copyFiles branches on. clearOldView resets the
 * previous list after the task moves to another model and clears the thumbnail caches when the
 * source was restricted.
 */
package obbetra.filexpert.presenter.operation.task.advanced;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.OperationCalculator;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class AdvancedCopyTask extends obbetra.filexpert.presenter.operation.copy.CopyTask {

    /**
     * Set in showResult from callback.canMerge; the two fields below mark whether the source and
     * target types are restricted.
     */
    private boolean wasFinalState;
    private boolean isPrivateMode;
    private boolean isLocal;

    public AdvancedCopyTask(SelectionHost view, OperationDialogPresenter fileView, OperationCalculator callback) {
        super(view, fileView, callback);
    }

    @Override
    protected void copyFiles(List copyList, FileInfo targetFile, boolean isFinished) {
        String targetPath = targetFile.getPath3();
        // Direct copy: mergeable unrestricted locations, or source and target of the same restricted type
        if ((!isPrivateMode && !isLocal && !isFinished && wasFinalState)
                || (isPrivateMode && sourceType == targetType)) {
            // Id mode 2 addresses items and the target by their file_id extras rather than by
            // path; each item is moved into the target by SingleFileTask.
            if (operation.getSourceIdMode() == 2) {
                String parentId = targetFile.getProperties("file_id").getString("file_id");
                for (FileInfo copyFile : (List<FileInfo>) copyList) {
                    OperationIntents.startRenameOperation(taskId, copyFile.getProperties("file_id").getString("file_id"),
                            parentId);
                }
            } else if (!isPrivateMode) {
                // Sync intents are used only when every item is on a USB path; one non-USB item
                // sends the whole list as move-conflict intents with isFinished false.
                boolean allUsb = true;
                for (FileInfo file : (List<FileInfo>) copyList) {
                    String path = file.getPath3();
                    if (!SafFileOps.isUsbPath(path)) {
                        allUsb = false;
                        break;
                    }
                }
                if (allUsb) {
                    for (FileInfo copyFile : (List<FileInfo>) copyList) {
                        OperationIntents.startSyncOperation(taskId, copyFile.getPath3(), targetPath);
                    }
                } else {
                    for (FileInfo copyFile : (List<FileInfo>) copyList) {
                        OperationIntents.startMoveConflictOperation(taskId, copyFile.getPath3(), targetPath, false);
                    }
                }
            } else for (FileInfo copyFile : (List<FileInfo>) copyList) {
                OperationIntents.startSyncOperation(taskId, copyFile.getPath3(), targetPath);
            }
        } else if (isLocal) {
            // Target type 12800 sends a single cut-folder intent for the whole task and returns
            // before saveClipboard.
            if (targetType == 12800) {
                OperationIntents.startCutFolderOperation(taskId, true, isFinished);
                return;
            }
            // A target addressed by file_id (id mode 2) gets its file_id as the parent of each upload.
            if (operation.getTargetIdMode() == 2) {
                String parentId = targetFile.getProperties("file_id").getString("file_id");
                for (FileInfo copyFile : (List<FileInfo>) copyList) {
                    OperationIntents.startLinkOperation(taskId, copyFile.getPath3(), parentId);
                }

            } else
                for (FileInfo copyFile : (List<FileInfo>) copyList) {
                    OperationIntents.startSyncConflictOperation(taskId, copyFile.getPath3(), targetPath, isFinished);
                }

        } else if (isPrivateMode) {
            // Source type 12800 likewise sends one cut intent for the whole task and skips
            // saveClipboard.
            if (sourceType == 12800) {
                OperationIntents.startCutOperation(taskId, true, isFinished);
                return;
            }
            // In id mode 2 each item's file_id goes where its path would otherwise go.
            if (operation.getSourceIdMode() == 2) {
                for (FileInfo copyFile : (List<FileInfo>) copyList) {
                    String parentId = copyFile.getProperties("file_id").getString("file_id");
                    OperationIntents.startCopyConflictOperation(taskId, parentId, targetPath, isFinished);
                }
            } else {
                for (FileInfo copyFile : (List<FileInfo>) copyList) {
                    OperationIntents.startCopyConflictOperation(taskId, copyFile.getPath3(), targetPath, isFinished);
                }
            }
        } else if (this.callback.isFolderMismatch(sourceType, targetType)) {
            OperationIntents.startConflictOperation(taskId, isFinished);
        } else {
            for (FileInfo copyFile : (List<FileInfo>) copyList) {
                OperationIntents.startMoveConflictOperation(taskId, copyFile.getPath3(), targetPath, isFinished);
            }
        }

        // Reached by every branch except the two early returns above.
        saveClipboard(isFinished);
    }

    @Override
    protected void clearOldView(long previousId, long taskId) {
        // Only when the task changed model: caches are cleared on io, the old controller is looked
        // up and, if found, reset three seconds later on the main thread.
        if (taskId != previousId)
            Observable.just(previousId)
                    .observeOn(Schedulers.io())
                    .map(new Func1<Long, SelectionController>() {
                        @Override
                        public SelectionController call(Long id) {
                            cancelOperation();
                            return AdvancedCopyTask.this.view.findItemById(id);
                        }
                    })
                    .filter(new Func1<SelectionController, Boolean>() {
                        @Override
                        public Boolean call(SelectionController selectionController) {
                            return selectionController != null;
                        }
                    })
                    .delay(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SelectionController>() {
                        @Override
                        public void call(SelectionController controller) {
                            controller.restoreState(null);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            Throwable throwable = (Throwable) o;
                            throwable.printStackTrace();
                        }
                    });
    }

    @Override
    protected int allocateTaskId() {
        return view.getLayoutType(7);
    }

    @Override
    protected void createOperationInfo() {
        super.createOperationInfo();
        // Kind 2 replaces the value set by the base method.
        operation.setKind(2);
    }

    @Override
    protected void showResult() {
        // Example: a restricted source whose type equals the target's sets isPrivateMode and
        // selects copy mode 1 with totals even when canMerge returns false.
        wasFinalState = callback.canMerge(operation.getTargetType(), operation.getSourceType(), operation.getSourceMode(),
                operation.getTargetMode(), operation.getPath());
        isPrivateMode = PermissionUtils.isRestrictedType(sourceType);
        isLocal = PermissionUtils.isRestrictedType(targetType);

        if (wasFinalState || (isPrivateMode && sourceType == targetType)) {
            operation.setCopyMode(1);
            callback.calcTotals(operation);
        } else {
            operation.setCopyMode(2);
            callback.calcChildren(operation, true);
        }
    }

    protected void cancelOperation() {
        if (isPrivateMode) {
            // Called on the io scheduler from clearOldView; only a restricted source clears the
            // disk and memory thumbnail caches.
            ThumbnailCache.getInstance().clearDiskCache();
            ThumbnailCache.getInstance().clearMemoryCache();
        }
    }
}
