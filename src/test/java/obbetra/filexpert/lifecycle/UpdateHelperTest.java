package obbetra.filexpert.lifecycle;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obbetra.filexpert.process.slave.SlaveService;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check the main screen runs at start-up: the device report goes to the server the
 * "contactUrl" setting names, and its answer naming a newer version is recorded for the drawer's
 * update badge and the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    @Test
    public void startUpCheckReportsTheNewerVersion() throws Exception {
        checkReportsTheNewerVersion(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
    }

    /** Storage granted but the accounts permission not: the start-up check still runs. */
    @Test
    public void startUpCheckRunsWithoutTheAccountsPermission() throws Exception {
        checkReportsTheNewerVersion(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void checkReportsTheNewerVersion(String... granted) throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/contact/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = in.read()) != -1;) {
                body.write(n);
            }
            received.add(body.toString("UTF-8"));
            byte[] answer = ("{\"Status\":200,\"Update\":{\"Name\":\"9.1\",\"Url\":\"http://127.0.0.1/fe.apk\","
                    + "\"Log\":\"Faster copy\",\"Force\":0}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SettingsStore.getInstance(app).putString("contactUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/contact/");
            shadowOf(app).grantPermissions(granted);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SlaveService.class),
                    Robolectric.buildService(SlaveService.class).create().get().onBind(null));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            String report = received.poll(20, TimeUnit.SECONDS);
            assertEquals("fe", new JSONObject(report).getString("Pid"));
            for (int i = 0; i < 100 && UpdateHelper.updateLog == null; i++) {
                Thread.sleep(50);
            }
            assertEquals("9.1", UpdateHelper.updateName);
            assertEquals("Faster copy", UpdateHelper.updateLog);
            assertTrue(PreferenceUtils.getBoolean3(activity, "has_new_version", false));
        } finally {
            server.stop(0);
        }
    }
}
