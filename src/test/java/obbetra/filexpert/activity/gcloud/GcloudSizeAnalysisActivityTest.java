package obbetra.filexpert.activity.gcloud;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.cloudvendor.accounts.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.net.gcloud.GCloudAccountSource;
import obbetra.filexpert.model.implement.net.gcloud.GCloudFile;
import obbetra.filexpert.presenter.MainPresenter;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's cloud space analysis (the cloud screen's menu entry): after a file is stored, the drawer's account entry
 * refreshes the account's quota from the vendor's server, and the screen shows the space used and left there.
 */
@RunWith(RobolectricTestRunner.class)
public class GcloudSizeAnalysisActivityTest {

    /** Signs up ann@example.com through the cloud account model and backs up a local file of five bytes. */
    static GCloudAccountSource signUpAndBackUp(Context app, String name) throws Exception {
        GCloudAccountSource accounts = (GCloudAccountSource) ModelRegistry.loadModel(13824);
        accounts.login("ann@example.com", "secret1", "", "", "NewUser");
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("alpha".getBytes("UTF-8"));
        }
        new GCloudFile("/", 0);
        assertEquals(1, new GCloudFile("/" + name, 0).copyTo(ModelProvider.getModel(512).getItemByPath(file.getPath()), bytes -> { }));
        return accounts;
    }

    @Test
    public void showsTheSpaceUsedAndLeftOnTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AccountServer server = new AccountServer();
        server.setQuota(1000);
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.putString("accountsUrl", server.getUrl());
        GCloudAccountSource accounts = signUpAndBackUp(app, "a.txt");

        MainPresenter.updateModel(13824, accounts.getAccountId());
        for (int i = 0; i < 500 && settings.getLong("gcloudUsedSize", 0) != 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        GcloudSizeAnalysisActivity screen = Robolectric.buildActivity(GcloudSizeAnalysisActivity.class).setup().get();
        assertEquals(CommonUtils.formatSize(5, true), ((TextView) screen.findViewById(R.id.tv_used_size)).getText().toString());
        assertEquals(CommonUtils.formatSize(995, true), ((TextView) screen.findViewById(R.id.tv_left_size)).getText().toString());
        accounts.logoutAccount();
        server.stop();
    }
}
