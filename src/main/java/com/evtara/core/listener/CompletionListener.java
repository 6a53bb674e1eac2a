package com.evtara.core.listener;

import com.evtara.db.model.DownloadItem;

/**
 * Told when a download task has finished, so the manager can start the next waiting one.
 */
public interface CompletionListener {
    void onCompletion(DownloadItem item);
}
