package obbetra.filexpert.setting;

import android.content.DialogInterface;
import android.widget.TextView;

/** A choice in one of the sync settings' lists: stores its index under key and shows its label. */
abstract class SyncChoiceListener implements DialogInterface.OnClickListener {
    private final SyncSettingActivity activity;
    private final String key;
    private final TextView detail;
    private final String[] labels;

    SyncChoiceListener(SyncSettingActivity activity, String key, TextView detail, String[] labels) {
        this.activity = activity;
        this.key = key;
        this.detail = detail;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.syncManager.putInt(key, which);
        detail.setText(labels[which]);
        dialog.dismiss();
    }
}
