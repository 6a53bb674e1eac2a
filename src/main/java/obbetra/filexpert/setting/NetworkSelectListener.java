package obbetra.filexpert.setting;

import android.widget.TextView;

import obbetra.filexpertcore.dialog.FeDialog;

/** Which networks the sync may use: the index chosen is stored under "syncNetwork". */
public class NetworkSelectListener extends SyncChoiceListener {

    public NetworkSelectListener(SyncSettingActivity activity, TextView detail, String[] labels, FeDialog.Builder builder) {
        super(activity, "syncNetwork", detail, labels);
    }
}
