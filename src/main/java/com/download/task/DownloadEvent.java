/*
 * Pairs an integer event code with a Bundle for the event bus; its static counter supplies
 * notification indexes.
 */
package com.download.task;

import android.os.Bundle;

public class DownloadEvent {
    public static int notificationCounter = 1000;
    protected int what;
    protected Bundle data;

    public DownloadEvent(int what, Bundle bundle) {
        this.what = what;
        this.data = bundle;
    }

    public int getWhat() {
        return this.what;
    }

    public Bundle getData() {
        return this.data;
    }
}
