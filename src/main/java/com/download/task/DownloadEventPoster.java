/*
 * Builds a Bundle keyed by the notification index, adding a percent or a URL where the method
 * takes one, and posts it on the default EventBus as a DownloadEvent with a fixed code per method:
 * 6, 7, 5, 9 or 8. DownloadTask calls these from its MessageHandler and from its stop and cancel
 * methods.
 */
package com.download.task;

import android.os.Bundle;

public class DownloadEventPoster {
    public DownloadEventPoster() {
    }

    /**
     * DownloadTask's handler sends this code 6 event when a task completes, after clearing the
     * task's index.
     */
    public static void postPaused(int notificationIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("downloadNotificationIndex", notificationIndex);
        org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadEvent(6, bundle));
    }

    public static void postProgress(int notificationIndex, int percent) {
        Bundle bundle = new Bundle();
        bundle.putInt("downloadNotificationIndex", notificationIndex);
        bundle.putInt("download_percent", percent);
        org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadEvent(7, bundle));
    }

    /**
     * DownloadTask's handler sends this code 5 event when a task starts and is given a new
     * notification index.
     */
    public static void postCompleted(int notificationIndex, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("downloadNotificationIndex", notificationIndex);
        bundle.putString("downloadUrl", url);
        org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadEvent(5, bundle));
    }

    public static void postRemoved(int notificationIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("downloadNotificationIndex", notificationIndex);
        org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadEvent(9, bundle));
    }

    public static void postFailed(int notificationIndex, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("downloadNotificationIndex", notificationIndex);
        bundle.putString("downloadUrl", url);
        org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadEvent(8, bundle));
    }
}
