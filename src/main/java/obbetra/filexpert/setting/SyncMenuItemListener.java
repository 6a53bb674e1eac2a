package obbetra.filexpert.setting;

import android.content.Intent;
import android.view.MenuItem;

import java.io.File;

import obbetra.filexpert.sync.SyncHistoryActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.sync.SyncExtras;
import obbetra.filexpertcore.utils.statistics.StatisticsTracker;

/** The sync direction screen's menu: its first item shows the history of this sync. */
public class SyncMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final SyncDirSettingActivity activity;
    private final int index;

    public SyncMenuItemListener(SyncDirSettingActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (index != 0) {
            return false;
        }
        Intent intent = new Intent(activity, SyncHistoryActivity.class);
        // the sync's files, as the remote folder step names them
        intent.putExtra("syncSelectUri", FeContentProviderClient.buildPluginFileUri((String) StatisticsTracker
                .getPluginMap().get(activity.syncType)).toString() + activity.syncMode + File.separator);
        intent.putExtra(SyncExtras.KEY_PLUGIN_ID, activity.syncType);
        intent.putExtra(SyncExtras.KEY_SYNC_MODE, activity.syncMode);
        activity.startActivity(intent);
        return true;
    }
}
