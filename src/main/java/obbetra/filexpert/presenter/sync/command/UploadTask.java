/*
 * Uploads one local file or directory to the network side of a sync task and records the outcome.
 * upload() loads the task for syncFlag, rejects files over the size limit, fetches the matching
 * network entry, for two data ids first clears an existing remote entry, then uploads and on
 * success stores size, MD5 and remote file id under the path relative to the task's local root.
 * The shared SyncTask object carries the counters, status and error count this work updates.
 * SyncManager.onFileProcessed is told of each tried or refused upload, but not of oversized files
 * or a task in state 106.
 */
package obbetra.filexpert.presenter.sync.command;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import com.orhanobut.logger.Logger;

import obbetra.filexpert.util2.HashUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncTask;

/**
 * 上传文件
 */
public class UploadTask implements Callable {

    /**
     * Set once by the constructor; an instance describes a single local/network path pair.
     */
    private int syncFlag;
    private String localPath;
    private String netPath;

    public UploadTask(int syncFlag, String localPath, String netPath) {
        this.syncFlag = syncFlag;
        this.localPath = localPath;
        this.netPath = netPath;
    }

    @Override
    public Object call() throws InterruptedException {
        // Returns the Boolean from upload(); an interrupt during its pause propagates out of
        // call().
        return upload();
    }

    public Boolean upload() throws InterruptedException {
        Logger.d("UploadTask syncFlag=" + syncFlag
                + " netPath=" + netPath + " localPath=" + localPath);
        // This same SyncTask object receives the status text, counters and errors set below.
        SyncTask taskPair = SyncManager.getOrLoadTask(syncFlag);
        taskPair.setStatusText(localPath);
        // Relative key for the sync records: task local root /sdcard/Sync and localPath
        // /sdcard/Sync/a/b.txt give /a/b.txt.
        String diff = localPath.replaceFirst(Pattern.quote(taskPair.getLocalFile()), "");

        Boolean result = false;
        // 本地文件模型
        FileModel localItemModel = ModelProvider.getCachedModel(512, 0, SyncManager.offsetId(syncFlag));
        // 本地文件
        FileInfo localInfo = localItemModel.getItemByPath(localPath);

        // Oversized files count as an error, drop their sync record and return true without
        // touching the network model.
        if (SyncManager.isSizeOverLimit(localInfo.getSize2(), SyncManager.getSizeLimit())) {
            taskPair.setStatus(14);
            taskPair.incrementError();
            SyncManager.removeSyncInfo(syncFlag, diff);
            result = true;
        } else {
            // 网络文件模型
            FileModel netItemModel = ModelProvider.getCachedModel(taskPair.getDataId(), taskPair.getAccountId(), syncFlag);
            // 网盘文件
            NetFileSystem netInfo = (NetFileSystem) netItemModel.getItemByPath(netPath);
            boolean localIsFile = !localInfo.isDirectory();

            // State 106 is the only case that returns false; nothing is uploaded, recorded or
            // reported.
            if (taskPair.getState() == 106) {
                result = false;
            } else {
                boolean canUpload = true;
                // 网盘存在指定文件
                if (netInfo.exists3()) {
                    switch (taskPair.getDataId()) {
                        case 13312:
                        case 14593:
                            canUpload = netInfo.canRead();
                            // 已存在时先删除，再重新获取网盘文件
                            if (canUpload) {
                                netItemModel.setOption(netInfo.getProperties("file_id").getString("file_id"), localIsFile);
                                netInfo = (NetFileSystem) netItemModel.getItemByPath(netPath);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Starts at 2 so a refused upload (canUpload false) takes the failure branch; only
                // 1 counts as success.
                int uploadResult = 2;
                if (canUpload) {
                    if (localIsFile) {
                        // The local item is fetched again from the model rather than reusing
                        // localInfo.
                        uploadResult = netInfo.copyTo(localItemModel.getItemByPath(localPath), null);
                    } else {
                        // Directories use countChildren(true), whose result is judged by the same
                        // 1-means-success rule.
                        uploadResult = netInfo.countChildren(true);
                    }
                }

                if (uploadResult == 1) {
                    if (localIsFile) {
                        taskPair.addUploadFile();
                        taskPair.addBytes(localInfo.getSize2());
                    }
                    // The 300 ms pause precedes reading the remote size; an interrupt here throws
                    // after the upload has finished, so the record below is not written.
                    Thread.sleep(300);
                    long size = netInfo.getSize2();
                    // Directories get an empty MD5; for files the whole local stream is hashed.
                    String md5 = localIsFile ? HashUtils.md5OfStream(localInfo.openInputStream(), new AtomicBoolean(false)) : "";
                    // The stored checksum is the remote file_id property, not a content hash.
                    String checksum = netInfo.getProperties("file_id").getString("file_id");
                    SyncManager.insertSyncInfo(syncFlag, diff, size, md5, checksum);
                } else {
                    // The record is dropped only when the remote entry is readable; the error
                    // count and status change either way.
                    if (netInfo.canRead()) {
                        SyncManager.removeSyncInfo(syncFlag, diff);
                    }
                    taskPair.incrementError();
                    // The status takes the model's level, so the network model must be a
                    // NetSession or this cast throws ClassCastException.
                    taskPair.setStatus(((NetSession) netItemModel).getLevel());
                }
                // Reached on both success and failure, after which the method reports true.
                SyncManager.onFileProcessed(syncFlag, diff, taskPair);
                result = true;
            }
        }
        return result;
    }
}
