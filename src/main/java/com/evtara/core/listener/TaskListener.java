package com.evtara.core.listener;

import com.evtara.db.model.DownloadItem;

/**
 * Told by a download task of each change of its state.
 */
public interface TaskListener {
    void onQueued(DownloadItem item);

    void onStarted(DownloadItem item);

    void onProgress(DownloadItem item, float percent, float speed);

    void onPaused(DownloadItem item);

    /** The task failed and stopped. */
    void onDeleted(DownloadItem item);

    void onCompleted(DownloadItem item);
}
