package obbetra.filexpert.activity.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/** The back key on a download dialog: the dialog closes and its activity ends. */
class SpaceKeyListener implements DialogInterface.OnKeyListener {
    private final Activity activity;

    SpaceKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        dialog.dismiss();
        activity.finish();
        return true;
    }
}
