package obbetra.filexpert.setting;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.R;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.sync.SyncController;
import obbetra.filexpert.sync.SyncHistoryActivity;
import obbetra.filexpertcore.sync.SyncExtras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncDirSettingActivityTest {

    /**
     * A paired sync: the sync settings' direction row opens the direction screen of the same sync,
     * whose toggle is stored for it and whose menu shows that sync's history.
     */
    @Test
    public void directionRowOfAPairedSyncOpensItsDirectionScreen() {
        int sync = SyncManager.addIds(4099, 1);
        SyncManager.setLocalFile(sync, "/sdcard/Music");
        SyncManager.setNetUri(sync, "content://dropbox/Music");
        SyncSettingActivity settings = Robolectric.buildActivity(SyncSettingActivity.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.setting_language_listview);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(SyncDirSettingActivity.class.getName(), open.getComponent().getClassName());

        SyncDirSettingActivity direction = Robolectric.buildActivity(SyncDirSettingActivity.class, open).setup().get();
        ListView dirRows = (ListView) direction.findViewById(R.id.setting_language_listview);
        View row = dirRows.getAdapter().getView(0, null, dirRows);
        assertTrue(((CheckBox) row.findViewById(R.id.setting_checkbox)).isChecked());
        dirRows.performItemClick(row, 0, 0);
        assertEquals(0, new SyncController(4099, 1).getInt("syncDir", 1));

        direction.toolbar.getMenu().performIdentifierAction(R.id.menu_sync_history, 0);
        Intent history = shadowOf(direction).getNextStartedActivity();
        assertEquals(SyncHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(4099, history.getIntExtra(SyncExtras.KEY_PLUGIN_ID, 0));
    }
}
