/*
 * Processes one local item for deletion in a sync pair, updating the shared SyncTask's counters
 * and the sync records. For a folder, deleteRecursively walks the tree through the local model and
 * reports failure back through folderDeleteFailed. In task state 106 it returns false without
 * changes. Otherwise the item is reported to SyncManager.onFileProcessed, and the result is the
 * deleted flag, which comes from canRead().
 */
package obbetra.filexpert.presenter.sync.command;

import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncTask;

public class DeleteLocalTask implements Callable
{
    private int syncFlag;
    private String localFilePath;
    /**
     * Reset before each folder walk and set when any visited folder's canRead() is false; it is
     * read only after the whole tree is done.
     */
    private boolean folderDeleteFailed;

    public DeleteLocalTask(int syncFlag, String localFilePath)
    {
        this.syncFlag = syncFlag;
        this.localFilePath = localFilePath;
    }

    /**
     * Marks the folder, and each child file, as syncing before examining it, and recurses into
     * subfolders. Only files whose canRead() is true add their size and one local delete. Example:
     * two readable 10-byte files add 20 bytes and 2 deletes.
     */
    private void deleteRecursively(FileInfo fileinfo, SyncTask synctask)
    {
        SyncManager.saveSyncInfoFlag(syncFlag, fileinfo.getPath3(), true);
        List list = fileinfo.listChildren(true);
        if(list != null)
        {
            for(FileInfo child : (List<FileInfo>)list)
            {
                if(child.isDirectory())
                {
                    deleteRecursively(child, synctask);
                    continue;
                }
                SyncManager.saveSyncInfoFlag(syncFlag, child.getPath3(), true);
                long childSize = child.getSize2();
                synctask.setStatusText(child.getPath3());
                if(child.canRead())
                {
                    synctask.addBytes(childSize);
                    synctask.addLocalDeleteFile();
                }
            }
        }
        if(!fileinfo.canRead())
        {
            folderDeleteFailed = true;
        }
    }

    public Boolean deleteLocal()
        throws InterruptedException
    {
        boolean deleted = true;
        Logger.d((new StringBuilder()).append("DeleteLocalTask syncFlag=").append(syncFlag).append("localFilePath = ").append(localFilePath).toString());
        SyncTask synctask = SyncManager.getOrLoadTask(syncFlag);
        synctask.setStatusText(localFilePath);
        FileModel filemodel = ModelProvider.getCachedModel(512, 0, SyncManager.offsetId(syncFlag));
        FileInfo fileinfo = filemodel.getItemByPath(localFilePath);
        // The sync record is keyed by the path with the configured local root removed once.
        String relativePath = localFilePath.replaceFirst(Pattern.quote(SyncManager.getLocalFileSetting(syncFlag)), "");
        long size = fileinfo.getSize2();
        boolean isDirectory = fileinfo.isDirectory();
        Boolean result;
        if(106 == synctask.getState())
        {
            result = Boolean.valueOf(false);
        } else
        {
            // For a folder, deleted is false if any folder in the recursive walk could not be deleted.
            if(!isDirectory)
            {
                SyncManager.saveSyncInfoFlag(syncFlag, localFilePath, true);
                deleted = fileinfo.canRead();
                if(deleted)
                {
                    synctask.addLocalDeleteFile();
                    synctask.addBytes(size);
                }
            } else
            {
                folderDeleteFailed = false;
                deleteRecursively(fileinfo, synctask);
                deleted = !folderDeleteFailed;
            }
            // An interrupt during this pause throws InterruptedException out of call(), skipping
            // setOption, the record removal and onFileProcessed.
            Thread.sleep(300L);
            // Only on success are setOption and the record removal applied; a failure is still
            // reported as processed.
            if(deleted)
            {
                filemodel.setOption(localFilePath, isDirectory);
                SyncManager.removeSyncInfo(syncFlag, relativePath);
            }
            SyncManager.onFileProcessed(syncFlag, relativePath, synctask);
            result = Boolean.valueOf(deleted);
        }
        return result;
    }

    @Override
    public Object call()
        throws InterruptedException
    {
        return deleteLocal();
    }
}
