/*
 * Holds the state of one download thread's byte range, the object form of a downloading_table row;
 * positions and sizes are int values, read by the DAO with getInt.
 */
package com.evtara.db.model;

public class DownloadInfo {
    private int id;
    /**
     * 任务唯一标示
     */
    private String taskId;
    /**
     * 任务线程Id
     */
    private int threadId;
    /**
     * 开始位置
     */
    private int startPos;
    /**
     * 结束位置
     */
    private int endPos;
    /**
     * 完成位置
     */
    private int completeSize;
    
    private String downloadUrl;
    
    /**
     * 是否完成
     */
    private int finish;

    
    /**
     * Used by the DAO, which fills each field through the setters from a cursor row.
     */
    public DownloadInfo() {
    }
    /**
     * Builds the record for a new thread range; finish is left at its default of 0 and is set
     * through setFinish.
     */
    public DownloadInfo(String taskId, int threadId, int startPos, int endPos, int completeSize, String downloadUrl) {
        this.taskId = taskId;
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = completeSize;
        this.downloadUrl = downloadUrl;
    }
    public String getTaskId() {
        return taskId;
    }
    public void setThreadId(int threadId){
        this.threadId = threadId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
    public int getThreadId() {
        return threadId;
    }
    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getStartPos() {
        return startPos;
    }
    public void setEndPos(int endPos){
        this.endPos = endPos;
    }
    public int getEndPos() {
        return endPos;
    }
    /**
     * Accepts any value, and no check against startPos or endPos is made here.
     */
    public void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }
    public int getCompleteSize() {
        return completeSize;
    }
    public void setFinish(int finish) {
        this.finish = finish;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public int getFinish() {
        return finish;
    }
    /**
     * Lists every field except taskId, so entries from different tasks cannot be told apart by
     * this string alone.
     */
    @Override
    public String toString() {
        return "DownloadInfo [id=" + id + ", threadId=" + threadId
                + ", startPos=" + startPos + ", endPos=" + endPos
                + ", completeSize=" + completeSize + ", downloadUrl="
                + downloadUrl + ", finish=" + finish + "]";
    }
}
