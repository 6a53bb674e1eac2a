package obbetra.filexpert.activity.download;

import android.app.Activity;
import android.content.DialogInterface;

/** The login prompt closed: the activity under it ends, unless login already ended it. */
class LoginDismissListener implements DialogInterface.OnDismissListener {
    private final Activity context;

    LoginDismissListener(DownloadDialogActivity activity, Activity context) {
        this.context = context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!context.isFinishing()) {
            context.finish();
        }
    }
}
