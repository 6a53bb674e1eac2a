package obbetra.filexpert.setting;

import android.widget.TextView;

import obbetra.filexpertcore.dialog.FeDialog;

/** How long the sync history is kept: the index chosen is stored under "syncHistory". */
public class HistorySelectListener extends SyncChoiceListener {

    public HistorySelectListener(SyncSettingActivity activity, TextView detail, String[] labels, FeDialog.Builder builder) {
        super(activity, "syncHistory", detail, labels);
    }
}
