/*
 * Applies a remote rename for one sync pair and carries the sync records along. rename() looks up
 * the old remote item. For the id-addressed providers, exactly one countFiles match on the new
 * base name counts as success; other providers call renameTo2. Both paths are then made relative
 * to the configured remote root. On success the record moves, a recent entry with the item's
 * file_id is added and its size joins the task's byte count. In state 106 it returns false;
 * otherwise it reports the old relative path and returns true.
 */
package obbetra.filexpert.presenter.sync.command;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncTask;

public class RenameTask implements Callable
{
    private int syncFlag;
    private String oldNetPath;
    private String newNetPath;

    public RenameTask(int syncFlag, String oldNetPath, String newNetPath)
    {
        this.syncFlag = syncFlag;
        this.oldNetPath = oldNetPath;
        this.newNetPath = newNetPath;
    }

    public Boolean rename()
    {
        Logger.d((new StringBuilder()).append("RenameTask oldNetPath = ").append(oldNetPath).append(" newNetPath = ").append(newNetPath).toString());
        SyncTask synctask = SyncManager.getOrLoadTask(syncFlag);
        synctask.setStatusText(oldNetPath);
        NetFileSystem netfilesystem = (NetFileSystem)ModelProvider.getCachedModel(synctask.getDataId(), synctask.getAccountId(), syncFlag).getItemByPath(oldNetPath);
        Boolean result;
        if(106 == synctask.getState())
        {
            result = Boolean.valueOf(false);
        } else
        {
            boolean renamed;
            String netFolder;
            String oldRelativePath;
            String newRelativePath;
            boolean stripFolder;
            switch(synctask.getDataId())
            {
            // These providers address items by file id instead of by path.
            case 13312:
            case 14593:
                NetCountProvider netcountprovider = (NetCountProvider)netfilesystem;
                String baseName = FileUtils.getFileName(newNetPath);
                // Example: a count of 0 or 2 for "b.txt" leaves renamed false, so no record
                // changes.
                int count = netcountprovider.countFiles(baseName);
                boolean countMatched = false;
                if(count == 1)
                    countMatched = true;
                renamed = countMatched;
                break;

            default:
                renamed = netfilesystem.renameTo2(newNetPath);
                break;
            }
            netFolder = SyncManager.getNetUriSetting(syncFlag);
            // With root "/" both paths stay whole; otherwise replaceFirst removes the first
            // occurrence of the root, e.g. root "/sync" turns "/sync/a/b.txt" into "/a/b.txt".
            if(!netFolder.equals("/"))
                stripFolder = true;
            else
                stripFolder = false;
            if(stripFolder)
                oldRelativePath = oldNetPath.replaceFirst(Pattern.quote(netFolder), "");
            else
                oldRelativePath = oldNetPath;
            if(stripFolder)
                newRelativePath = newNetPath.replaceFirst(Pattern.quote(netFolder), "");
            else
                newRelativePath = newNetPath;
            if(renamed)
            {
                String fileId = netfilesystem.getProperties("file_id").getString("file_id");
                // TextUtils.isEmpty covers both null and "", so the stored file_id is never null.
                if(TextUtils.isEmpty(fileId))
                    fileId = "";
                SyncManager.updateSyncInfo(syncFlag, oldRelativePath, newRelativePath);
                SyncManager.addRecent(syncFlag, newRelativePath, fileId, "");
                synctask.addBytes(netfilesystem.getSize2());
            }
            // Progress is reported under the old relative path, even after a successful rename.
            SyncManager.onFileProcessed(syncFlag, oldRelativePath, synctask);
            result = Boolean.valueOf(true);
        }
        return result;
    }

    @Override
    public Object call()
    {
        return rename();
    }
}
