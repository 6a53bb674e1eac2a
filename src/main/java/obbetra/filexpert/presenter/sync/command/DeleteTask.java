/*
 * Processes a remote item for deletion in a sync pair. It looks the item up through the task's
 * remote model and picks the key the provider expects. When canRead() is true, it applies
 * setOption to that key and drops the sync record. In task state 106 it returns false. Otherwise
 * it reports to SyncManager.onFileProcessed and returns true, even when canRead() was false.
 */
package obbetra.filexpert.presenter.sync.command;

import com.orhanobut.logger.Logger;

import java.util.concurrent.Callable;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncTask;

public class DeleteTask implements Callable
{
    private int syncFlag;
    private String netFilePath;

    public DeleteTask(int syncFlag, String netFilePath)
    {
        this.syncFlag = syncFlag;
        this.netFilePath = netFilePath;
    }

    public Boolean deleteRemote()
    {
        Logger.d((new StringBuilder()).append("DeleteTask syncFlag=").append(syncFlag).append(" netFilePath=").append(netFilePath).toString());
        SyncTask synctask = SyncManager.getOrLoadTask(syncFlag);
        synctask.setStatusText(netFilePath);
        FileModel filemodel = ModelProvider.getCachedModel(synctask.getDataId(), synctask.getAccountId(), syncFlag);
        FileInfo fileinfo = filemodel.getItemByPath(netFilePath);
        long size = fileinfo.getSize2();
        boolean isDirectory = fileinfo.isDirectory();
        String fileKey;
        boolean deleted;
        String relativePath;
        Boolean result;
        switch(synctask.getDataId())
        {
        default:
            fileKey = netFilePath;
            break;

        // These providers address items by file id instead of by path.
        case 13312:
        case 14593:
            fileKey = fileinfo.getProperties("file_id").getString("file_id");
            break;
        }
        if(106 == synctask.getState())
            result = Boolean.valueOf(false);
        else
        {
            deleted = fileinfo.canRead();
            // The remote root is removed only as a prefix. Example: root "/sync" turns
            // "/sync/a.txt" into "/a.txt", while a path outside the root, or any path under root
            // "/", is kept whole.
            if(!synctask.getNetUri().equals("/"))
                relativePath = netFilePath.startsWith(synctask.getNetUri()) ? netFilePath.substring(synctask.getNetUri().length()) : netFilePath;
            else
                relativePath = netFilePath;
            if(deleted)
            {
                filemodel.setOption(fileKey, isDirectory);
                SyncManager.removeSyncInfo(syncFlag, relativePath);
                // Folders lose their record but add no bytes and no cloud-delete count.
                if(!isDirectory)
                {
                    synctask.addBytes(size);
                    synctask.addCloudDeleteFile();
                }
            }
            SyncManager.onFileProcessed(syncFlag, relativePath, synctask);
            result = Boolean.valueOf(true);
        }
        return result;
    }

    @Override
    public Object call()
    {
        return deleteRemote();
    }
}
