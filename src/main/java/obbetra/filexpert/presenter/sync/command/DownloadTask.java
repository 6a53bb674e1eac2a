/*
 * Brings one remote item into the local sync folder and records it. download() looks up the remote
 * item through the task's model and the local target through the local model. Files over the size
 * limit count as errors and lose their record. For a file, a missing target is prepared and the
 * remote stream is copied into it. For a folder, countChildren(true) runs and an assist command is
 * started. On success the item's size, MD5 and remote file_id go to insertSyncInfo; on failure an
 * error is counted. In state 106 it returns false before touching anything.
 */
package obbetra.filexpert.presenter.sync.command;

import com.orhanobut.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HashUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncTask;

public class DownloadTask implements Callable
{
    private int syncFlag;
    private String localPath;
    private String netPath;

    public DownloadTask(int syncFlag, String localPath, String netPath)
    {
        this.syncFlag = syncFlag;
        this.localPath = localPath;
        this.netPath = netPath;
    }

    public Boolean download()
        throws InterruptedException
    {
        Logger.d((new StringBuilder()).append("DownloadTask syncFlag=").append(syncFlag).append(" netPath=").append(netPath).append(" localPath=").append(localPath).toString());
        SyncTask synctask = SyncManager.getOrLoadTask(syncFlag);
        synctask.setStatusText(localPath);
        String relativePath = localPath.replaceFirst(java.util.regex.Pattern.quote(synctask.getLocalFile()), "");
        // The object cast to NetFileSystem is the remote item returned by getItemByPath, not the
        // model.
        NetFileSystem netfilesystem = (NetFileSystem)ModelProvider.getCachedModel(synctask.getDataId(), synctask.getAccountId(), syncFlag).getItemByPath(netPath);
        Boolean result;
        // The over-limit branch removes the record and still returns true, so the file counts as
        // handled.
        if(SyncManager.isSizeOverLimit(netfilesystem.getSize2(), SyncManager.getSizeLimit()))
        {
            synctask.setStatus(14);
            synctask.incrementError();
            SyncManager.removeSyncInfo(syncFlag, relativePath);
            SyncManager.onFileProcessed(syncFlag, relativePath, synctask);
            result = Boolean.valueOf(true);
        } else
        {
            FileModel filemodel = ModelProvider.getCachedModel(512, 0, SyncManager.offsetId(syncFlag));
            FileInfo fileinfo = filemodel.getItemByPath(localPath);
            boolean isFile;
            if(!netfilesystem.isDirectory())
                isFile = true;
            else
                isFile = false;
            if(106 == synctask.getState())
            {
                result = Boolean.valueOf(false);
            } else
            {
                boolean success;
                if(isFile)
                {
                    if(!fileinfo.exists3())
                    {
                        FileInfo parent = filemodel.getItemByPath(FileUtils.getParentPath(localPath));
                        if(!parent.exists3())
                        {
                            parent.countChildren(true);
                            filemodel.setCurrentDir(parent);
                        }
                        // A result of 2 from countChildren counts as failure; any other value lets
                        // the copy go ahead.
                        if(fileinfo.countChildren(netfilesystem.isDirectory()) != 2)
                            success = true;
                        else
                            success = false;
                    } else
                    {
                        success = true;
                    }
                    if(success)
                    {
                        try
                        {
                            InputStream in = netfilesystem.openInputStream();
                            OutputStream out = null;
                            try
                            {
                                out = fileinfo.openOutputStream();
                            }
                            finally
                            {
                                // If opening the output throws, the input stream is closed here,
                                // and the exception reaches the outer catch, which sets success to
                                // false.
                                if(out == null)
                                    in.close();
                            }
                            FileUtils.copyStream(in, out, 0, null);
                            success = true;
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                            success = false;
                        }
                    }
                } else
                {
                    // For a folder, success simply means the local item exists after
                    // countChildren(true).
                    fileinfo.countChildren(true);
                    success = fileinfo.exists3();
                }
                if(success)
                {
                    if(isFile)
                    {
                        synctask.addDownloadFile();
                        synctask.addBytes(fileinfo.getSize2());
                    } else
                    {
                        SyncCommands.startAssistWithPath(localPath, syncFlag);
                    }
                    // An interrupt here throws InterruptedException out of call() before any
                    // record is written or the item is reported.
                    Thread.sleep(300L);
                    filemodel.traverseParallel(fileinfo, localPath, true);
                    long size = fileinfo.getSize2();
                    String md5;
                    String fileId;
                    // Folders are stored with an empty MD5 and file_id. Files store the MD5 of the
                    // local copy just written, computed with a fresh cancel flag that is never
                    // set.
                    if(isFile)
                        md5 = HashUtils.md5OfStream(fileinfo.openInputStream(), new AtomicBoolean(false));
                    else
                        md5 = "";
                    if(isFile)
                        fileId = netfilesystem.getProperties("file_id").getString("file_id");
                    else
                        fileId = "";
                    SyncManager.insertSyncInfo(syncFlag, relativePath, size, md5, fileId);
                } else
                {
                    // On failure, the record is removed only if the local item is readable, and
                    // the task status is taken from getLevel().
                    if(fileinfo.canRead())
                        SyncManager.removeSyncInfo(syncFlag, relativePath);
                    synctask.incrementError();
                    synctask.setStatus(((NetSession)filemodel).getLevel());
                }
                // Every path past the state check reports the item and returns true, including
                // failed copies.
                SyncManager.onFileProcessed(syncFlag, relativePath, synctask);
                result = Boolean.valueOf(true);
            }
        }
        return result;
    }

    @Override
    public Object call()
        throws InterruptedException
    {
        return download();
    }
}
