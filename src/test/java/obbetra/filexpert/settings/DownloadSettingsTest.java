package obbetra.filexpert.settings;

import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download settings screen: choosing a number of tasks stores it where the downloader reads
 * its limit of downloads at once, and the row shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsTest {

    @Test
    public void choosingTasksStoresTheDownloaderLimit() {
        DownloadSettings activity = Robolectric.buildActivity(DownloadSettings.class).setup().get();
        Preference tasks = activity.findPreference("FeDownloadTasksNums");
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListView list = activity.getListView();
        int row = 0;
        while (screen.getRootAdapter().getItem(row) != tasks) {
            row++;
        }
        screen.onItemClick(list, null, row, row);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) shadowOf((android.app.AlertDialog) dialog).getView();
        choices.performItemClick(null, 4, 4);

        assertEquals(5, new AppSettings2(activity).getMaxConcurrentDownloads());
        assertEquals("5", tasks.getSummary().toString());
    }
}
