package com.evtara.core.listener;

import com.evtara.db.model.DownloadItem;

/**
 * Told whether the file of a deleted download task could be removed.
 */
public interface DeleteListener {
    void onDeleted(DownloadItem item);

    void onDeleteFailed(DownloadItem item, int errorCode);
}
