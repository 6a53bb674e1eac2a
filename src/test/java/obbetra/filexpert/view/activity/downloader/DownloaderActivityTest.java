package obbetra.filexpert.view.activity.downloader;

import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import com.evtara.db.dao.DownloadedTableDao;
import com.evtara.db.model.DownloadItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.PreferenceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The downloader on a link handed to its screen: the file comes from a local HTTP server in ranged
 * parts, one per thread, and is joined in the chosen folder; a tap on the running task pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

    /** Serves body at /file.bin, honouring "Range: bytes=a-b"; counts the ranged requests. */
    private static HttpServer serve(final byte[] body, final int[] ranged) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (m != null && m.find()) {
                ranged[0]++;
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            OutputStream out = exchange.getResponseBody();
            out.write(body, from, to - from + 1);
            out.close();
        });
        server.start();
        return server;
    }

    private ServiceController<DownLoadService> service;

    @After
    public void stopService() {
        // the service keeps its manager and the task tables in static fields until it is destroyed
        service.destroy();
    }

    /** Starts the service and hands url to the downloader screen, as a VIEW of a link does. */
    private DownloaderActivity screen;

    private File download(String url) {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        PreferenceUtils.putString3(RuntimeEnvironment.getApplication(), "downloader_save_path", folder.getPath());
        PreferenceUtils.putBoolean3(RuntimeEnvironment.getApplication(), "downloader_onlywifi", false);
        service = Robolectric.buildService(DownLoadService.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloaderActivity.class).setData(Uri.parse(url));
        screen = Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
        return folder;
    }

    /** Waits until the one saved task has the given status (5 finished, 7 failed); gives its last status. */
    private static int waitForStatus(int status) throws InterruptedException {
        DownloadedTableDao tasks = new DownloadedTableDao(RuntimeEnvironment.getApplication());
        int last = -1;
        for (int i = 0; i < 200 && last != status; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            last = tasks.getAllTasks().isEmpty() ? -1 : ((DownloadItem) tasks.getAllTasks().get(0)).getStatus();
        }
        return last;
    }

    @Test
    public void downloadsALinkInRangedPartsIntoTheChosenFolder() throws Exception {
        byte[] body = new byte[100_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31 + i / 7);
        }
        int[] ranged = {0};
        HttpServer server = serve(body, ranged);
        try {
            File folder = download("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin");
            File target = new File(folder, "file.bin");
            waitForStatus(5);
            assertTrue(target.exists());
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
            assertEquals(3, ranged[0]);
            assertEquals(Arrays.asList("file.bin"), Arrays.asList(folder.list()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aLinkOfUnknownLengthFailsWithoutAFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stream", exchange -> {
            // length 0: a chunked reply, which gives no Content-Length
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("data".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        try {
            File folder = download("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
            assertEquals(7, waitForStatus(7));
            assertEquals(0, folder.list().length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tappingARunningTaskInTheListPausesIt() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // the length request and the three parts
        final CountDownLatch served = new CountDownLatch(4);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow.bin", exchange -> {
            exchange.sendResponseHeaders(200, 30_000);
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(new byte[30_000]);
            exchange.close();
            served.countDown();
        });
        server.start();
        try {
            download("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.bin");
            assertEquals(4, waitForStatus(4));
            ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.fe);
            DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
            adapter.reload();
            adapter.getChildView(0, 0, false, null, list).findViewById(R.id.gw).performClick();
            // the tap stops the task at once, long before the parts' read time-out would
            DownloadItem task = (DownloadItem) new DownloadedTableDao(screen).getAllTasks().get(0);
            assertEquals(6, task.getStatus());
        } finally {
            // the paused parts save their progress once their replies come; let them end before
            // the service closes the tables
            release.countDown();
            served.await(10, TimeUnit.SECONDS);
            Thread.sleep(300);
            server.stop(0);
        }
    }
}
