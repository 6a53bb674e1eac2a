package obbetra.filexpert.activity.download;

import android.app.Activity;
import android.content.DialogInterface;

/** The login prompt's login button opens the login screen. */
class LoginClickListener implements DialogInterface.OnClickListener {
    private final DownloadDialogActivity activity;
    private final Activity context;

    LoginClickListener(DownloadDialogActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openLoginSelection(context);
    }
}
