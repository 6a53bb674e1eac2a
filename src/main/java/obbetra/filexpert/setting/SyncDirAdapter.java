package obbetra.filexpert.setting;

import android.content.Context;

import java.util.List;

/** The sync direction screen's rows: the toggle shows the stored direction. */
public class SyncDirAdapter extends SettingAdapter {

    public SyncDirAdapter(Context context, List<SettingItem> items, boolean checked, int syncMode, int syncType) {
        super(context, items);
        for (SettingItem item : items) {
            if (item.isCheckable()) {
                item.setChecked(checked);
            }
        }
    }
}
