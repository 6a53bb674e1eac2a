package obbetra.filexpert.setting;

import android.widget.TextView;

import obbetra.filexpertcore.dialog.FeDialog;

/** How often the sync runs: the index chosen is stored under "autoSyncDuration". */
public class IntervalSelectListener extends SyncChoiceListener {

    public IntervalSelectListener(SyncSettingActivity activity, TextView detail, String[] labels, FeDialog.Builder builder) {
        super(activity, "autoSyncDuration", detail, labels);
    }
}
