package obbetra.filexpert.setting;

import android.widget.TextView;

import obbetra.filexpertcore.dialog.FeDialog;

/** When on power the sync may start: the index chosen is stored under "syncPower". */
public class PowerSelectListener extends SyncChoiceListener {

    public PowerSelectListener(SyncSettingActivity activity, TextView detail, String[] labels, FeDialog.Builder builder) {
        super(activity, "syncPower", detail, labels);
    }
}
