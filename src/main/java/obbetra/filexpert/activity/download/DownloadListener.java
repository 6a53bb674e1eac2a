package obbetra.filexpert.activity.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import obbetra.filexpertcore.contentprovider.FeContentProviderClient;

/**
 * What the service does as one of its tasks moves on: the parts and the task's row are saved, a
 * finished task leaves the running ones and shows the finished dialog, and the scheduler starts
 * the next task in the queue.
 */
public class DownloadListener {
    private static final long SAVE_INTERVAL = 1000;

    private final DownloadScheduler scheduler;
    private final Context context;
    private final String taskId;
    private long lastSaved;

    public DownloadListener(DownloadScheduler scheduler, Context context, String taskId) {
        this.scheduler = scheduler;
        this.context = context;
        this.taskId = taskId;
    }

    private FeContentProviderClient client() {
        return FeDownloaderService.getContentClient();
    }

    /** Bytes written: the parts are saved about once a second. */
    public void onProgress(DownloadTask task) {
        long now = System.currentTimeMillis();
        if (now - lastSaved >= SAVE_INTERVAL) {
            lastSaved = now;
            onPartsChanged(task);
        }
    }

    public synchronized void onPartsChanged(DownloadTask task) {
        DownloadUtils.saveParts(client(), task.getParts());
    }

    public void onPaused(DownloadTask task) {
        task.getTask().setStatus(2);
        FeDownloaderService.persistTask(context, task.getTask());
        scheduler.taskEnded(taskId);
    }

    /** A failed task stays in the list, paused, so a tap on its row tries it again. */
    public void onFailed(DownloadTask task) {
        task.getTask().setPaused(true);
        onPaused(task);
    }

    public void onFinished(DownloadTask task) {
        DownloadMain main = task.getTask();
        main.setStatus(4);
        main.setLastUpdateTime(System.currentTimeMillis());
        DownloadUtils.finishTask(client(), main);
        FeDownloaderService.removeTask(taskId);
        scheduler.taskEnded(taskId);
        final Intent intent = new Intent(context, DownloadFininshActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fileName", main.getFileName());
        intent.putExtra("destPath", main.getSavePath());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }
}
