/*
 * A serializable download task record covering the source URL, save and cache paths, name, size,
 * progress, status, thread count, retry count, pause flag and error message. The two-argument
 * constructor sets only the name and URL. Every other field keeps its Java default, except paused,
 * which is false, and errorMessage, which is empty. The service's onStart reads it from a
 * Serializable intent extra, so any field added later must also be serializable.
 */
package obbetra.filexpert.activity.download;

import java.io.Serializable;

/**
 * JAVA文件描述：下载任务bean
 */
public class DownloadMain implements Serializable {

    private String taskId;          // 任务唯一标识符
    private String url;             // 下载URL
    private String savePath;        // 下载路径
    private String cachePath;       // 缓存路径
    private String fileName;
    /**
     * Passed to the free-space check before a task is queued; DownloadDialogActivity leaves it at
     * 0.
     */
    private long fileSize;          // 文件大小
    private long downloadedBytes;
    private long lastUpdateTime;
    /**
     * After enqueueing, FeDownloaderService starts the task at once only when this equals 1.
     */
    private int status;
    /**
     * A value below 1 is replaced by the service's maxThreads when the task starts. On restore,
     * this many empty parts are created when none were saved.
     */
    private int threadCount;        // 线程数
    private String fileType;
    private int retryCount;
    private boolean paused = false;
    private String errorMessage = "";

    public DownloadMain() {
    }

    /**
     * DownloadDialogActivity passes a null name here; startTask replaces it with a name resolved
     * from the URL and save path.
     */
    public DownloadMain(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * startTask may rewrite this value, replacing every "+" with "%20" before its duplicate check.
     */
    public void setUrl(String mDownloadUrl) {
        this.url = mDownloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String mSaveUrl) {
        this.savePath = mSaveUrl;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String mTempPath) {
        this.cachePath = mTempPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String mFileName) {
        this.fileName = mFileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long mFileSize) {
        this.fileSize = mFileSize;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long mDownloadedSize) {
        this.downloadedBytes = mDownloadedSize;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long mLastUpdateTime) {
        this.lastUpdateTime = mLastUpdateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int mStatus) {
        this.status = mStatus;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int mThreadCount) {
        this.threadCount = mThreadCount;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String mFileType) {
        this.fileType = mFileType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int mRetryCount) {
        this.retryCount = mRetryCount;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean mPaused) {
        this.paused = mPaused;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
