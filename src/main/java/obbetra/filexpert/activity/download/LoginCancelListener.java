package obbetra.filexpert.activity.download;

import android.app.Activity;
import android.content.DialogInterface;

/** The login prompt's cancel button closes the prompt, which ends the activity under it. */
class LoginCancelListener implements DialogInterface.OnClickListener {

    LoginCancelListener(DownloadDialogActivity activity, Activity context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
