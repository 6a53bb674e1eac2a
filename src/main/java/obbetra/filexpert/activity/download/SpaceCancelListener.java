package obbetra.filexpert.activity.download;

import android.app.Activity;
import android.content.DialogInterface;

/** The cancel button of a download dialog: the dialog closes and its activity ends. */
class SpaceCancelListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    SpaceCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
