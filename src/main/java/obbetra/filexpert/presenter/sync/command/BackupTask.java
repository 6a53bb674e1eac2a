/*
 * Resolves a conflict for one file by renaming the local copy with a conflict suffix, then
 * queueing an upload of the renamed copy and a download of the remote original back to the old
 * local path. backup() reads the shared SyncTask for syncFlag and looks the file up through the
 * cached local model. Files over the size limit only count an error. In state 106 it returns false
 * before any file is touched. Otherwise the file is reported to SyncManager.onFileProcessed and
 * true is returned, whether or not the rename worked.
 */
package obbetra.filexpert.presenter.sync.command;

import com.orhanobut.logger.Logger;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncTask;
import obbetra.filexpert.presenter.sync.SyncUtils;

public class BackupTask implements Callable
{
    private int syncFlag;
    private String localPath;
    private String netPath;

    public BackupTask(int syncFlag, String localPath, String netPath)
    {
        this.syncFlag = syncFlag;
        this.localPath = localPath;
        this.netPath = netPath;
    }

    // Inserts the conflict suffix before the extension, or appends it when there is none.
    private String addConflictSuffix(String name)
    {
        if(name.contains("."))
        {
            // lastIndexOf splits off only the final extension, so "a.tar.gz" becomes "a.tar" +
            // suffix + ".gz", and "x." becomes "x" + suffix + ".".
            int dotIndex = name.lastIndexOf(".");
            String parts[] = new String[2];
            parts[0] = name.substring(0, dotIndex);
            parts[1] = name.substring(1 + dotIndex);
            return (new StringBuilder()).append(parts[0]).append(SyncUtils.conflictSuffix()).append(".").append(parts[1]).toString();
        } else
        {
            return (new StringBuilder()).append(name).append(SyncUtils.conflictSuffix()).toString();
        }
    }

    public Boolean backup()
    {
        Logger.d((new StringBuilder()).append("BackupTask syncFlag=").append(syncFlag).append(" netPath = ").append(netPath).append(" localPath=").append(localPath).toString());
        SyncTask synctask = SyncManager.getOrLoadTask(syncFlag);
        synctask.setStatusText(localPath);
        // replaceFirst treats its first argument as a regular expression, so the root folder is
        // quoted to match it literally.
        String relativePath = localPath.replaceFirst(Pattern.quote(synctask.getLocalFile()), "");
        FileInfo fileinfo = ModelProvider.getCachedModel(512, 0, SyncManager.offsetId(syncFlag)).getItemByPath(localPath);
        Boolean result;
        // The limit is checked against the local file's size; an over-limit file is still reported
        // as processed and returns true, so the caller sees it as handled.
        if(SyncManager.isSizeOverLimit(fileinfo.getSize2(), SyncManager.getSizeLimit()))
        {
            synctask.incrementError();
            SyncManager.onFileProcessed(syncFlag, relativePath, synctask);
            result = Boolean.valueOf(true);
        } else
        {
            String conflictName = addConflictSuffix(fileinfo.getName());
            // Only the last path segment changes: "/sd/sync/a/b.txt" becomes "/sd/sync/a/" + "b" +
            // suffix + ".txt".
            String conflictLocalPath = (new StringBuilder()).append(localPath.substring(0, localPath.lastIndexOf("/") + 1)).append(conflictName).toString();
            // The conflict path is marked as syncing only after the status check, so status 106
            // returns false without marking it.
            if(106 == synctask.getState())
            {
                result = Boolean.valueOf(false);
            } else
            {
                SyncManager.saveSyncInfoFlag(syncFlag, conflictLocalPath, true);
                // If the rename fails, nothing is queued, but the file is still reported as
                // processed and true is returned.
                if(true == fileinfo.renameTo2(conflictLocalPath))
                {
                    String conflictRelativePath = conflictLocalPath.replaceFirst(Pattern.quote(synctask.getLocalFile()), "");
                    // Both paths given to updateSyncInfo have the task's local root removed, so
                    // the record moves from the old relative key to the conflict key.
                    SyncManager.updateSyncInfo(syncFlag, relativePath, conflictRelativePath);
                    int syncType = synctask.getNetwork();
                    // The remote conflict path keeps netPath's parent folder and uses the same
                    // conflict name as the local copy.
                    String conflictNetPath = (new StringBuilder()).append(netPath.substring(0, netPath.lastIndexOf("/") + 1)).append(conflictName).toString();
                    // The done count rises once before each of the two queued commands, so one
                    // successful backup adds two.
                    synctask.incrementDone();
                    SyncCommands.startUploadPair(conflictLocalPath, conflictNetPath, syncType, syncFlag);
                    synctask.incrementDone();
                    SyncCommands.startDownloadPair(localPath, netPath, syncType, syncFlag);
                }
                SyncManager.onFileProcessed(syncFlag, relativePath, synctask);
                result = Boolean.valueOf(true);
            }
        }
        return result;
    }

    /**
     * Exposes backup() to an executor; the Boolean comes back as Object.
     */
    @Override
    public Object call()
    {
        return backup();
    }
}
