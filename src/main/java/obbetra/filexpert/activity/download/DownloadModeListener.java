package obbetra.filexpert.activity.download;

import android.content.DialogInterface;

/** The download dialog's choice: 0 downloads to this device, 1 to the cloud. */
class DownloadModeListener implements DialogInterface.OnClickListener {
    private final DownloadDialogActivity activity;

    DownloadModeListener(DownloadDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.downloadMode = which;
    }
}
