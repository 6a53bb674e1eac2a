package obbetra.filexpert.activity.download;

import com.valvolio.downloader.DownloadThread;

/**
 * One ranged part of a download, kept as a row of the parts table (ThreadDownloadCP): the first
 * downloader's part row under the names this downloader gives its fields. The range runs from
 * startPos to endPos, both included; start and end 0 mean the range is not split yet.
 */
public class DownloadPart extends DownloadThread {
    private int threadId;

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getTaskId() {
        return getIdFlag();
    }

    public void setTaskId(String taskId) {
        setIdFlag(taskId);
    }

    public long getStartPos() {
        return getStart_tag();
    }

    public void setStartPos(long startPos) {
        setStart_tag(startPos);
    }

    public long getEndPos() {
        return getEnd_tag();
    }

    public void setEndPos(long endPos) {
        setEnd_tag(endPos);
    }

    public long getCompleteSize() {
        return getFinished_Bytes();
    }

    public void setCompleteSize(long completeSize) {
        setFinished_Bytes(completeSize);
    }
}
