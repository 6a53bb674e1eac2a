package obbetra.filexpert.activity.cloud;

import android.content.DialogInterface;

/** "Cancel" in the upgrade dialog closes it. */
class CancelClickListener implements DialogInterface.OnClickListener {
    private final CloudActivity activity;

    CancelClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
