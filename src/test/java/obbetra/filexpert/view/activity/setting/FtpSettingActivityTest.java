package obbetra.filexpert.view.activity.setting;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.ftpserver.FTPServerService;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.ftpserver.activity.FtpServerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FTP server settings: opened from the server screen; what is changed there is used by the next start. */
@RunWith(RobolectricTestRunner.class)
public class FtpSettingActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Port, user, password, anonymous and encoding changed on the settings screen are used by the next start. */
    @Test
    public void settingsChangedOnSettingsScreenAreUsedByNextStart() throws Exception {
        File share = tmp.newFolder("share");
        Files.write(new File(share, "\u4e2d\u6587.txt").toPath(), new byte[1]);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, "ftp_share_all_path", share.getPath());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FtpServerActivity activity = Robolectric.setupActivity(FtpServerActivity.class);
        activity.findViewById(R.id.fz).performClick();
        FtpSettingActivity settings = Robolectric.buildActivity(FtpSettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.en);

        clickRow(rows, 2); // port
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id)).setText("" + port);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        clickRow(rows, 3); // encoding: GBK, the second of R.array.l
        RecyclerView encodings = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.gl);
        encodings.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        encodings.layout(0, 0, 480, 800);
        encodings.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.h8).performClick();
        clickRow(rows, 5); // anonymous off
        clickRow(rows, 6); // user and password
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id)).setText("carol");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nn)).setText("secret");
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();

        activity.findViewById(R.id.n7).performClick();
        ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        FTPClient client = new FTPClient();
        client.setControlEncoding("GBK");
        for (int i = 0; !client.isConnected(); i++) {
            try {
                client.connect("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
        assertFalse(client.login("anonymous", "guest@example.org"));
        assertTrue(client.login("carol", "secret"));
        client.enterLocalPassiveMode();
        assertEquals("\u4e2d\u6587.txt", client.listFiles("/")[0].getName());
        client.disconnect();
        service.destroy();
    }

    /** A port below 1024 or one that is no number is refused on the field and not stored. */
    @Test
    public void portOutsideTheAllowedRangeIsRefused() {
        FtpSettingActivity settings = Robolectric.buildActivity(FtpSettingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.en);
        for (String port : new String[] {"21", "99999999999"}) {
            clickRow(rows, 2);
            EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id);
            field.setText(port);
            ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
            assertNotNull(field.getError());
            assertEquals(2211, PrefsHelper.getInt(settings, "ftp_port", 2211));
        }
    }

    /** A password made only of spaces is refused on the field and not stored. */
    @Test
    public void blankPasswordIsRefused() {
        FtpSettingActivity settings = Robolectric.buildActivity(FtpSettingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.en);
        clickRow(rows, 5); // anonymous off
        clickRow(rows, 6); // user and password
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id)).setText("carol");
        EditText password = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nn);
        password.setText("   ");
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        assertNotNull(password.getError());
        assertEquals("admin", PreferenceUtils.getString3(settings, "ftp_password", "admin"));
    }

    private static void clickRow(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
