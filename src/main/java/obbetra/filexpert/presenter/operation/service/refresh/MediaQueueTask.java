/*
 * Subtracts a pending operation's total size and count from cached folder sizes in the destination
 * model, when that model tracks folder sizes. For the five listed operation types, handleMedia
 * subtracts from each distinct parent folder of the source items and adds audio items to the music
 * player queue. Every other type subtracts once from the operation's parent path. execute returns
 * 1 whether or not anything was changed.
 */
package obbetra.filexpert.presenter.operation.service.refresh;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.file.FolderSizeTracker;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;

public class MediaQueueTask implements Callable {

    private OperationTask operation;

    public MediaQueueTask(int index) {
        operation = (OperationTask) OperationCache.getPending().get(index);
    }

    private void handleMedia(FolderSizeTracker tracker) {
        // The operation total is subtracted once from each parent folder of the child items, so
        // several items in the same folder do not repeat the subtraction.
        Iterator iterator = operation.getSourceFiles().iterator();
        Set parents = new HashSet();

        boolean isAudio;

        while (iterator.hasNext()) {
            FileInfo item = (FileInfo) iterator.next();
            // The set add returns false for a parent already seen; e.g. items /m/a.mp3 and
            // /m/b.mp3 give one subtraction for /m.
            if (parents.add(FileUtils.getParentDir(item.getPath3()))) {
                tracker.subtractFolderSize(FileUtils.getParentDir(item.getPath3()),
                        operation.getTotalSize(), operation.getTotalCount());
            }
            // An item counts as audio when either its MIME type or the extension of its name
            // passes isAudio.
            if (!FileUtils.isAudio(item.getMimeType())
                    && !FileUtils.isAudio(FileUtils.getFileExtension(item.getName()))) {
                isAudio = false;
            } else {
                isAudio = true;
            }
            if (isAudio) {
                MusicPlayerHelper.addToQueue(item.getPath3());
            }
        }

    }

    public Integer execute() {
        FileModel model = ModelProvider.getModel(operation.getDestModelId());
        // If the destination model does not track folder sizes, nothing is subtracted and no item
        // is queued.
        if (model != null && (model instanceof FolderSizeTracker)) {
            FolderSizeTracker tracker = (FolderSizeTracker) model;
            switch (operation.getOperationType()) {
                case 8704:
                case 9216:
                case 9472:
                case 9728:
                case 16640:
                    handleMedia(tracker);
                    break;
                default:
                    tracker.subtractFolderSize(operation.getParentPath(),
                            operation.getTotalSize(), operation.getTotalCount());
                    break;
            }
        }
        return 1;
    }

    @Override
    public Object call() {
        return execute();
    }

}
