/*
 * Compares a sync pair's local folder with its remote folder and queues the commands that bring
 * them in line. check() prepares the shared SyncTask and opens the remote session. compareDirs
 * then walks both listings, recursing into subfolders. Entries present on both sides go to
 * checkFile; one-sided entries are queued for upload, download or delete depending on
 * SyncManager.isMarked. Each queued command raises the task's done count, which check() compares
 * with the failed count at the end. Map keys are paths relative to the configured folders, so
 * local and remote entries match on keys such as "/docs/a.txt".
 */
package obbetra.filexpert.presenter.sync.command;

import android.support.v4.util.ArrayMap;

import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.HashUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.orm.dao.SyncInfo;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncTask;
import obbetra.filexpert.presenter.sync.SyncUtils;

public class CheckTask implements Callable
{
    /**
     * Assigned in check() before compareDirs runs; listNetFiles dereferences it, so the walk
     * cannot start before check() sets it.
     */
    private NetSession netFileSystem;
    private SyncTask syncTask;
    /**
     * Millisecond timestamp taken at construction; initTask stores it as the task's start time.
     */
    private long historyFlag;
    private int syncFlag;
    /**
     * Handed to every MD5 computation; it starts false and this class never sets it.
     */
    private AtomicBoolean cancelled;
    private String localFolder;
    private String netFolder;
    private int syncType;

    public CheckTask(int syncFlag)
    {
        syncTask = SyncManager.getOrLoadTask(syncFlag);
        historyFlag = SyncUtils.currentMillis();
        this.syncFlag = syncFlag;
        localFolder = SyncManager.getLocalFileSetting(this.syncFlag);
        netFolder = SyncManager.getNetUriSetting(this.syncFlag);
        syncType = syncTask.getNetwork();
        cancelled = new AtomicBoolean(false);
    }

    /**
     * Handles a file present on both sides. With a synced record, local and remote sizes are
     * compared against the recorded size. Example: recorded 100, local 120, remote 100 starts an
     * upload pair; recorded 100, local 120, remote 90 goes to queueDownload. With the local size
     * unchanged, the local MD5 against the recorded one decides whether local content changed.
     * Without a synced record, sizes and then both hashes are compared directly.
     */
    private void checkFile(String relativePath, ArrayMap netFiles)
    {
        String netPath = SyncManager.joinPath(netFolder, relativePath);
        // The local path is plain concatenation because keys keep their leading separator:
        // "/sd/sync/a.txt" minus root "/sd/sync" is "/a.txt".
        String localPath = (new StringBuilder()).append(localFolder).append(relativePath).toString();
        Logger.d((new StringBuilder()).append("checkFile netPath=").append(netPath).append(" localPath=").append(localPath).toString());
        FileInfo fileinfo = (FileInfo)netFiles.get(relativePath);
        File file = new File(localPath);
        long localSize = file.length();
        long netSize = fileinfo.getSize2();
        SyncInfo syncinfo = SyncManager.findSyncInfo(syncFlag, relativePath);
        if(syncinfo != null && syncinfo.isSynced())
        {
            long syncedSize = syncinfo.getSize();
            if(localSize != syncedSize)
            {
                if(netSize != syncedSize)
                {
                    queueDownload(localPath, netPath, relativePath);
                    return;
                }
                syncTask.incrementDone();
                SyncCommands.startUploadPair(localPath, netPath, syncType, syncFlag);
                return;
            }
            try
            {
                BufferedInputStream localStream = new BufferedInputStream(new FileInputStream(file));
                String localMd5 = HashUtils.md5OfStream(localStream, cancelled);
                // A null local hash is treated like a match with the recorded hash, so only the
                // remote size decides whether queueUpload runs.
                if(localMd5 == null || localMd5.equals(syncinfo.getMd5()))
                {
                    if(netSize != syncedSize)
                        queueUpload(localPath, netPath, relativePath);
                    return;
                }
                if(netSize != syncedSize)
                {
                    queueDownload(localPath, netPath, relativePath);
                    return;
                } else
                {
                    syncTask.incrementDone();
                    SyncCommands.startUploadPair(localPath, netPath, syncType, syncFlag);
                    return;
                }
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                filenotfoundexception.printStackTrace();
                return;
            }
        }
        // With no synced record, a size difference queues without hashing; equal sizes lead to
        // hashing both the local file and the remote stream.
        if(localSize != netSize)
        {
            queueDownload(localPath, netPath, relativePath);
            return;
        }
        try
        {
            BufferedInputStream localStream = new BufferedInputStream(new FileInputStream(file));
            String localMd5 = HashUtils.md5OfStream(localStream, cancelled);
            // If either hash is null, or both match, nothing is queued for this file.
            if(localMd5 != null)
            {
                String netMd5 = HashUtils.md5OfStream(fileinfo.openInputStream(), cancelled);
                if(netMd5 != null && !localMd5.equals(netMd5))
                {
                    queueDownload(localPath, netPath, relativePath);
                    return;
                }
            }
            return;
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            filenotfoundexception.printStackTrace();
            return;
        }
    }

    /**
     * Saves the syncing flag for the relative path before counting one done command and starting a
     * download pair for the two paths.
     */
    private void queueUpload(String localPath, String netPath, String relativePath)
    {
        SyncManager.saveSyncInfoFlag(syncFlag, relativePath, true);
        syncTask.incrementDone();
        SyncCommands.startDownloadPair(localPath, netPath, syncType, syncFlag);
    }

    /**
     * Same order as queueUpload (flag, count, command), but the command is startSyncPairAlt.
     */
    private void queueDownload(String localPath, String netPath, String relativePath)
    {
        SyncManager.saveSyncInfoFlag(syncFlag, relativePath, true);
        syncTask.incrementDone();
        SyncCommands.startSyncPairAlt(localPath, netPath, syncType, syncFlag);
    }

    /**
     * Queues an upload pair for every visible entry below a local folder, recursing into
     * subfolders after queueing the folder itself. Only files raise the done count here, because
     * compareDirs already counted the top folder. Remote paths are netFolder plus the relative
     * path.
     */
    private void scanFolder(String folderPath, boolean skipHidden)
    {
        File files[] = (new File(folderPath)).listFiles();
        if(files != null)
        {
            for(File file : files)
            {
                String name = file.getName();
                String path = file.getPath();
                if(!name.equals(".") && !name.equals("..") && (!skipHidden || !name.startsWith(".")))
                {
                    String relativePath = path.replaceFirst(Pattern.quote(localFolder), "");
                    SyncCommands.startUploadPair(path, (new StringBuilder()).append(netFolder).append(relativePath).toString(), syncType, syncFlag);
                    if(file.isFile())
                        syncTask.incrementDone();
                    else
                        scanFolder(path, skipHidden);
                }
            }
        }
    }

    /**
     * Returns false when the remote listing is null. The first false from a recursive call returns
     * at once, leaving the remaining entries of every enclosing level unvisited. Each pass of the
     * loop takes at most one local key and one remote key, so listings of different length are
     * fine.
     */
    private boolean compareDirs(String localParentPath, String netParentPath)
    {
        Logger.d((new StringBuilder()).append("checkTask localParentPath=").append(localParentPath).append(" netParentPath=").append(netParentPath).toString());
        boolean skipHidden = SyncManager.isSkipHideFile(syncFlag);
        ArrayMap localFiles = listLocalFiles(localParentPath, skipHidden);
        ArrayMap netFiles = listNetFiles(netParentPath, skipHidden);
        if(netFiles != null)
        {
            Iterator localIterator = localFiles.keySet().iterator();
            Iterator netIterator = netFiles.keySet().iterator();
            boolean netDone = false;
            boolean result = true;
            boolean localDone = false;
            // Walk both listings side by side until each one is exhausted.
            while(!localDone || !netDone)
            {
                if(localIterator.hasNext())
                {
                    String key = (String)localIterator.next();
                    File file = (File)localFiles.get(key);
                    // On both sides: files go to checkFile, folders recurse with the local folder
                    // path and the joined remote path.
                    if(netFiles.containsKey(key))
                    {
                        if(file.isFile())
                        {
                            checkFile(key, netFiles);
                        } else
                        {
                            String netPath = SyncManager.joinPath(netFolder, key);
                            result = compareDirs(file.getPath(), netPath);
                            if(!result)
                                return result;
                        }
                    } else
                    {
                        String netPath = SyncManager.joinPath(netFolder, key);
                        // Local only: a marked key gets startDeleteFile with the local path.
                        // Otherwise it is uploaded, and a folder's contents are queued through
                        // scanFolder.
                        if(SyncManager.isMarked(syncFlag, key))
                        {
                            syncTask.incrementDone();
                            SyncCommands.startDeleteFile(file.getPath(), syncType, syncFlag);
                        } else
                        {
                            syncTask.incrementDone();
                            SyncCommands.startUploadPair(file.getPath(), netPath, syncType, syncFlag);
                            if(file.isDirectory())
                                scanFolder(file.getPath(), skipHidden);
                        }
                    }
                } else
                if(!localDone)
                    localDone = true;
                if(netIterator.hasNext())
                {
                    String key = (String)netIterator.next();
                    // Remote only: a marked key gets startDownloadSimple with the local path.
                    // Otherwise it goes through queueUpload, and a remote folder is compared
                    // recursively; the local side may not exist yet, in which case listLocalFiles
                    // returns an empty map.
                    if(!localFiles.containsKey(key))
                    {
                        FileInfo fileinfo = (FileInfo)netFiles.get(key);
                        if(SyncManager.isMarked(syncFlag, key))
                        {
                            syncTask.incrementDone();
                            SyncCommands.startDownloadSimple(SyncManager.getLocalFileSetting(syncFlag) + key, syncType, syncFlag);
                        } else
                        {
                            String localPath = (new StringBuilder()).append(localFolder).append(key).toString();
                            String netPath = SyncManager.joinPath(netFolder, key);
                            if(fileinfo != null)
                            {
                                queueUpload(localPath, netPath, key);
                                if(fileinfo.isDirectory())
                                {
                                    result = compareDirs(localPath, netPath);
                                    if(!result)
                                        return result;
                                }
                            }
                        }
                    }
                } else
                if(!netDone)
                    netDone = true;
            }
            return result;
        }
        return false;
    }

    /**
     * Maps each child's path, with the local root removed once, to its File. "." and ".." are
     * dropped, and so are names with a leading dot when skipHidden is set. A folder that listFiles
     * cannot read yields an empty map, never null.
     */
    private ArrayMap listLocalFiles(String folderPath, boolean skipHidden)
    {
        ArrayMap localFiles = new ArrayMap();
        File files[] = (new File(folderPath)).listFiles();
        if(files != null)
        {
            for(File file : files)
            {
                String name = file.getName();
                if(!name.equals(".") && !name.equals("..") && (!skipHidden || !name.startsWith(".")))
                    localFiles.put(file.getPath().replaceFirst(Pattern.quote(localFolder), ""), file);
            }
        }
        return localFiles;
    }

    /**
     * Lists remote children keyed by path relative to netFolder. The null result is what makes
     * compareDirs return false.
     */
    private ArrayMap listNetFiles(String folderPath, boolean skipHidden)
    {
        boolean stripFolder = true;
        FileInfo fileinfo = netFileSystem.getItemByPath(folderPath);
        String listKey;
        // For providers where usesFileId holds, the key passed to logout is the folder's file_id
        // property instead of its path.
        if(PermissionUtils.usesFileId(syncTask.getDataId()))
            listKey = fileinfo.getProperties("file_id").getString("file_id");
        else
            listKey = folderPath;
        netFileSystem.logout(listKey);
        List list = fileinfo.listChildren(!skipHidden);
        ArrayMap netFiles;
        // A null listing, or an empty one while the session level is not 1, yields null rather
        // than an empty map.
        if(list == null)
        {
            netFiles = null;
        } else
        if(list.size() == 0 && netFileSystem.getLevel() != 1)
        {
            netFiles = null;
        } else
        {
            // With root "/", paths are kept whole, because removing "/" would turn "/a.txt" into
            // "a.txt" and it would no longer match the local key "/a.txt".
            if(netFolder.equals("/"))
                stripFolder = false;
            netFiles = new ArrayMap();
            for(FileInfo child : (List<FileInfo>)list)
            {
                String name = child.getName();
                if(!name.equals(".") && !name.equals(".."))
                {
                    if(stripFolder)
                    {
                        netFiles.put(child.getPath3().replaceFirst(Pattern.quote(netFolder), ""), child);
                        continue;
                    }
                    netFiles.put(child.getPath3(), child);
                }
            }
        }
        return netFiles;
    }

    private void initTask()
    {
        syncTask.setStartTime(historyFlag);
        syncTask.setLocalFile(localFolder);
        syncTask.setNetUri(netFolder);
        // State 102 (running) is set at the start and is replaced by 101 only if the check fails.
        syncTask.setState(102);
        syncTask.setRetryCount(0);
    }

    public Boolean check()
    {
        // The timer started here is stopped (ending the sync) now only when every queued command is
        // already done or the check failed; otherwise SyncManager.onFileProcessed stops it after
        // the last one. The first sync is marked complete in every case.
        SyncCommands.startPauseSync(syncFlag);
        initTask();
        // Must precede compareDirs, which reads netFileSystem through listNetFiles.
        netFileSystem = (NetSession)ModelProvider.getCachedModel(syncTask.getDataId(), syncTask.getAccountId(), syncFlag);
        Logger.e((new StringBuilder()).append("checkTask localSyncFolder=").append(localFolder).append(" netSyncFolder=").append(netFolder).append("\n syncType=").append(syncType).append(" historyFlag=").append(historyFlag).append(" syncFlag=").append(syncFlag).toString());
        // The finished flag is true only while compareDirs runs and is cleared right after it.
        syncTask.setFinished(true);
        boolean result = compareDirs(localFolder, netFolder);
        syncTask.setFinished(false);
        if(!result)
        {
            // A failed check also shows the error notification.
            SyncCommands.startSyncCheck(syncFlag);
            syncTask.setState(101);
        }
        // With nothing queued, both counts are 0, so startSyncRetry runs immediately.
        if(syncTask.getFailedCount() == syncTask.getDoneCount() || !result)
            SyncCommands.startSyncRetry(syncFlag);
        SyncManager.setFirstComplete(syncFlag);
        return Boolean.valueOf(result);
    }

    @Override
    public Object call()
    {
        return check();
    }
}
