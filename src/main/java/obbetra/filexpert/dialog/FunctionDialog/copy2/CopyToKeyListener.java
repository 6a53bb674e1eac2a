package obbetra.filexpert.dialog.FunctionDialog.copy2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back goes up one folder in the current page, and closes the dialog at the top.
 */
public class CopyToKeyListener implements DialogInterface.OnKeyListener {
    private final FileCopyToActivity activity;

    public CopyToKeyListener(FileCopyToActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (!activity.currentPage().goUp()) {
            dialog.dismiss();
            activity.finish();
        }
        return true;
    }
}
