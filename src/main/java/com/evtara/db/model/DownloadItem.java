package com.evtara.db.model;

/**
 * One download task as the downloaded table stores it.
 */
public class DownloadItem {
    private String taskId;
    private String url;
    private String fileName;
    private String filePath;
    private long fileSize;
    private long downloadSize;
    private int status;
    private String createTime;
    private int notificationIndex;

    public DownloadItem() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /** The task id under the name the download manager gives it. */
    public void setId(String id) {
        this.taskId = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPath() {
        return filePath;
    }

    public void setPath(String path) {
        this.filePath = path;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTotalSize() {
        return fileSize;
    }

    public void setTotalSize(long totalSize) {
        this.fileSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getDownloadedSize() {
        return downloadSize;
    }

    public long getCompleteSize() {
        return downloadSize;
    }

    public void setCompleteSize(long completeSize) {
        this.downloadSize = completeSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getNotificationIndex() {
        return notificationIndex;
    }

    public void setNotificationIndex(int notificationIndex) {
        this.notificationIndex = notificationIndex;
    }
}
