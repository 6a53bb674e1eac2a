package obbetra.filexpert.activity.download;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps at most the service's maxTasks downloads running: a task that is accepted while that many
 * run waits in the queue, and each task that ends lets the next one start.
 */
public class DownloadScheduler {

    /** The queue and the running tasks are the service's own, so the context is not kept. */
    public DownloadScheduler(Context context) {
    }

    /** A task stopped running (finished, paused or failed): the next one in the queue starts. */
    public void taskEnded(String taskId) {
        FeDownloaderService.getQueuedKeys().remove(taskId);
        scheduleNext();
    }

    public static synchronized void scheduleNext() {
        int running = 0;
        for (DownloadTask task : FeDownloaderService.getRunningTasks().values()) {
            if (task.isRunning()) {
                running++;
            }
        }
        for (String taskId : new ArrayList<String>(FeDownloaderService.getQueuedKeys())) {
            if (running >= FeDownloaderService.maxTasks) {
                break;
            }
            FeDownloaderService.getQueuedKeys().remove(taskId);
            DownloadUtils.runTask(FeDownloaderService.getInstance(), taskId);
            running++;
        }
        DownloadUtils.setActiveDownloads(running);
    }
}
