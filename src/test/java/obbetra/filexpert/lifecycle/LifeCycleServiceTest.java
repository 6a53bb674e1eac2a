package obbetra.filexpert.lifecycle;

import android.app.Application;
import android.content.Intent;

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
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Usage statistics: the events counted while the app ran are posted, when the main screen closes,
 * to the statistics server the "actionsUrl" setting names; when no server answers they are kept
 * and the next start-up sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleServiceTest {

    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Test
    public void countedEventsArePostedAtExitOrKeptUntilTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/actions/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = in.read()) != -1;) {
                body.write(n);
            }
            received.add(body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/actions/";
        try {
            SettingsStore.getInstance(app).putString("actionsUrl", serverUrl);
            StatsCollector.countEvent(402);
            StatsCollector.countEvent(402);
            exitCleanup(app);
            JSONObject sent = new JSONObject(received.poll(20, TimeUnit.SECONDS)).getJSONArray("Data").getJSONObject(0);
            assertEquals("402:2", sent.getString("Da"));
            for (int i = 0; i < 100 && !StatsCollector.getEventSummary().isEmpty(); i++) {
                Thread.sleep(50);
            }

            // no server answers: the events are stored, and the next start-up sends them
            int closedPort;
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            SettingsStore.getInstance(app).putString("actionsUrl", "http://127.0.0.1:" + closedPort + "/actions/");
            StatsCollector.countEvent(421);
            exitCleanup(app);
            for (int i = 0; i < 100 && DaoManager.getFolderDao().queryBuilder().list().isEmpty(); i++) {
                Thread.sleep(50);
            }
            SettingsStore.getInstance(app).putString("actionsUrl", serverUrl);
            StatsReporter.sendPendingRecords(app);
            assertEquals("421:1,", new JSONObject(received.poll(20, TimeUnit.SECONDS)).getJSONObject("Data").getString("Da"));
            for (int i = 0; i < 100 && !DaoManager.getFolderDao().queryBuilder().list().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertTrue("sent records are dropped", DaoManager.getFolderDao().queryBuilder().list().isEmpty());
        } finally {
            server.stop(0);
        }
    }

    /** The clean-up the main screen starts as it closes. */
    private static void exitCleanup(Application app) {
        shadowOf(app).clearStartedServices();
        LifeCycleService.start(app);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LifeCycleService.class, intent).create().get().onHandleIntent(intent);
    }
}
