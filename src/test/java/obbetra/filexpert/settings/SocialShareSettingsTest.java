package obbetra.filexpert.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share-account settings: the Sina Weibo row stands for the account kept as "WeiboV2";
 * confirming the clear dialog forgets that account and leaves the others bound.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareSettingsTest {

    @Test
    public void clearingTheWeiboRowForgetsTheWeiboAccount() {
        AppSettings2 store = new AppSettings2(RuntimeEnvironment.getApplication());
        store.setBoundAccount("WeiboV2", "weibo-user");
        store.setBoundAccount("Twitter", "twitter-user");
        SocialShareSettings activity = Robolectric.buildActivity(SocialShareSettings.class).setup().get();
        Preference weibo = activity.findPreference("Sweibo");
        PreferenceScreen screen = activity.getPreferenceScreen();
        int row = 0;
        while (screen.getRootAdapter().getItem(row) != weibo) {
            row++;
        }
        screen.onItemClick(activity.getListView(), null, row, row);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(store.getBoundAccount("WeiboV2"));
        assertEquals("twitter-user", store.getBoundAccount("Twitter"));
    }
}
