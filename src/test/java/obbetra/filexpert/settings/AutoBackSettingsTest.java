package obbetra.filexpert.settings;

import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.holoeverywhere.preference.CheckBoxPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The auto-backup settings, a HoloEverywhere preference screen: tapping the "new apps" row turns
 * the setting on in the settings store.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBackSettingsTest {

    @Test
    public void tappingNewAppRowStoresTheSetting() {
        AutoBackSettings activity = Robolectric.buildActivity(AutoBackSettings.class).setup().get();
        CheckBoxPreference newApp = (CheckBoxPreference) activity.findPreference("AutoAppBackupNewApp");
        assertFalse(AutoBackSettings.settingsStore.isAutoAppBackupEnabled());

        PreferenceScreen screen = activity.getPreferenceScreen();
        ListView list = activity.getListView();
        int row = 0;
        while (screen.getRootAdapter().getItem(row) != newApp) {
            row++;
        }
        screen.onItemClick(list, null, row, row);

        assertTrue(newApp.isChecked());
        assertTrue(new AppSettings2(activity).isAutoAppBackupEnabled());
    }
}
