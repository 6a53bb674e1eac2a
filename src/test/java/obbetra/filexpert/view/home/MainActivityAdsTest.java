package obbetra.filexpert.view.home;

import android.Manifest;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.PurchaseManager;
import obbetra.filexpert.util2.PreferenceUtils;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * With its permissions held, the start of the main screen shows the ad banner to an unpaid
 * user and requests an ad; the billing result of the "remove ads" purchase (set here, in the
 * test only) takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest();

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void unpaidSeesTheBannerUntilAdsAreBought() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        screen.start();
        View banner = screen.activity.findViewById(R.id.ft);
        screen.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertNotNull(((com.google.android.gms.ads.AdView) screen.activity.findViewById(R.id.nq)).getAdListener());
        // the start's purchase check (no store, no server here) has ended unpaid
        screen.waitFor(() -> PreferenceUtils.getBoolean2("fecsfus", false));
        screen.waitFor(() -> banner.getVisibility() == View.VISIBLE);

        PurchaseManager.unlockFeature("google_removeads", true);
        screen.waitFor(() -> banner.getVisibility() == View.GONE);
    }
}
