package obbetra.filexpert.stats;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The crash handler the application installs: an uncaught exception is put, gzipped, to the error-log
 * server the "errorLogsUrl" setting names; a report the server refuses hands the crash on to the
 * handler that was there before, once, also after a second start of the application.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsReportedToTheErrorLogServer() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/error/logs", exchange -> {
            InputStream in = new GZIPInputStream(exchange.getRequestBody());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = in.read()) != -1;) {
                body.write(n);
            }
            received.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        BlockingQueue<Throwable> handedOn = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("errorLogsUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/error/logs");
            assertTrue("the application installs it", installed instanceof CrashHandler);
            // as the application does, over a handler that records what it is handed
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            // a second start of the application in the same process installs it again
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("copy stopped at 99%");
            });
            crashing.start();
            crashing.join();

            String report = received.poll(20, TimeUnit.SECONDS);
            assertTrue(report, report.startsWith("PUT "));
            assertEquals("copy stopped at 99%", new JSONObject(report.substring(4)).getString("Des"));
            assertEquals("copy stopped at 99%", handedOn.poll(20, TimeUnit.SECONDS).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
            server.stop(0);
        }
    }
}
