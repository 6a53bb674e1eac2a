package obbetra.filexpert.view.activity.downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import com.evtara.db.dao.DownloadedTableDao;
import com.evtara.db.dao.DownloadingTableDao;
import com.evtara.db.model.DownloadItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import obbetra.filexpert.view.activity.photo.PhotoViewActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    private ActivityController<DownloaderActivity> controller;

    private File download(String url) {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        PreferenceUtils.putString3(RuntimeEnvironment.getApplication(), "downloader_save_path", folder.getPath());
        PreferenceUtils.putBoolean3(RuntimeEnvironment.getApplication(), "downloader_onlywifi", false);
        service = Robolectric.buildService(DownLoadService.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloaderActivity.class).setData(url == null ? null : Uri.parse(url));
        controller = Robolectric.buildActivity(DownloaderActivity.class, intent).setup();
        screen = controller.get();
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

    /** A link whose name has no dot, to a folder where that name is taken, is saved under a numbered name. */
    @Test
    public void aLinkWithoutADotToATakenNameGetsANumberedName() throws Exception {
        byte[] body = new byte[10_000];
        HttpServer server = serve(body, new int[1]);
        try {
            File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
            folder.mkdirs();
            Files.write(new File(folder, "data").toPath(), new byte[]{1});
            download("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin/data");
            assertEquals(5, waitForStatus(5));
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "data_1").toPath()));
        } finally {
            server.stop(0);
        }
    }

    /** The screen's settings button opens the download settings; two threads picked there split the next link in two. */
    @Test
    public void threadsPickedInTheSettingsSplitTheNextDownload() throws Exception {
        byte[] body = new byte[10_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7 + i / 3);
        }
        int[] ranged = {0};
        HttpServer server = serve(body, ranged);
        try {
            File folder = download(null);
            screen.findViewById(R.id.fz).performClick();
            Intent settings = shadowOf(screen).getNextStartedActivity();
            DownloaderSetActivity set = Robolectric.buildActivity(DownloaderSetActivity.class, settings).setup().get();
            ((Spinner) set.findViewById(R.id.k_)).setSelection(1);
            ShadowLooper.idleMainLooper();
            shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);

            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin")));
            assertEquals(5, waitForStatus(5));
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "file.bin").toPath()));
            assertEquals(2, ranged[0]);
        } finally {
            server.stop(0);
        }
    }

    /** The screen opened before the service has made its manager opens and closes without a crash. */
    @Test
    public void theScreenOpensAndClosesBeforeTheServiceHasItsManager() {
        controller = Robolectric.buildActivity(DownloaderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloaderActivity.class)).setup();
        assertTrue(controller.get().findViewById(R.id.fe) != null);
        controller.pause().stop().destroy();
        service = Robolectric.buildService(DownLoadService.class).create();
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

    /** A link whose parts the server refuses ends as failed, and a tap on its row retries it. */
    @Test
    public void aLinkWhosePartsAreRefusedFailsAndATapRetriesIt() throws Exception {
        final byte[] body = new byte[30_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 11 + i / 9);
        }
        final java.util.concurrent.atomic.AtomicBoolean refuse = new java.util.concurrent.atomic.AtomicBoolean(true);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the length is given, but the parts are refused until refuse is cleared
        server.createContext("/file.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range == null ? "" : range);
            if (range != null && refuse.get()) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            int from = 0, to = body.length - 1;
            if (m.find()) {
                from = Integer.parseInt(m.group(1));
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            exchange.getResponseBody().write(body, from, to - from + 1);
            exchange.close();
        });
        server.start();
        try {
            File folder = download("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin");
            assertEquals(7, waitForStatus(7));
            refuse.set(false);
            row().findViewById(R.id.gw).performClick();
            assertEquals(5, waitForStatus(5));
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "file.bin").toPath()));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Three downloads left running by a killed process do not hold the downloader's three slots
     * when it starts again: a new link downloads, and the old ones wait paused for a tap.
     */
    @Test
    public void downloadsLeftRunningBeforeARestartDoNotHoldTheSlots() throws Exception {
        byte[] body = new byte[20_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 5 + i / 11);
        }
        HttpServer server = serve(body, new int[1]);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
            DownloadedTableDao tasks = new DownloadedTableDao(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 3; i++) {
                DownloadItem old = new DownloadItem();
                old.setTaskId("old" + i);
                old.setUrl(url);
                old.setFileName("old" + i + ".bin");
                old.setStatus(4);
                tasks.save(old);
            }
            File folder = download(url);
            waitFor(() -> new File(folder, "file.bin").exists() && statusOf("old0") != 4
                    && ((java.util.List<DownloadItem>) tasks.getAllTasks()).stream().anyMatch(t -> t.getStatus() == 5));
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "file.bin").toPath()));
            for (int i = 0; i < 3; i++) {
                assertEquals(6, statusOf("old" + i));
            }
        } finally {
            server.stop(0);
        }
    }

    private static int statusOf(String taskId) {
        return new DownloadedTableDao(RuntimeEnvironment.getApplication()).findByTaskId(taskId).getStatus();
    }

    /** The task's row of the list, bound afresh. */
    private View row() {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.fe);
        DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
        adapter.reload();
        return adapter.getChildView(0, 0, false, null, list);
    }

    /** Runs the UI thread until check holds. */
    private static void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(check.getAsBoolean());
    }

    /**
     * A tap on the running task pauses it at once; a second tap resumes it from the parts already
     * saved (the first part had finished before the pause), and the finished row opens the file.
     */
    @Test
    public void aPausedTaskResumesFromItsPartsAndItsFinishedRowOpensTheFile() throws Exception {
        final byte[] body = new byte[90_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 13 + i / 5);
        }
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the first part whole at once; the others send half their range, then wait for the release
        server.createContext("/photo.jpg", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range == null ? "" : range);
            int from = 0, to = body.length - 1;
            if (m.find()) {
                from = Integer.parseInt(m.group(1));
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            exchange.sendResponseHeaders(200, to - from + 1);
            OutputStream out = exchange.getResponseBody();
            int half = from == 0 ? to + 1 : from + (to - from + 1) / 2;
            out.write(body, from, half - from);
            out.flush();
            try {
                if (half <= to) {
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(body, half, to + 1 - half);
            out.close();
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        try {
            final File folder = download("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg");
            // the first part done, the two others half-way
            waitFor(() -> folder.list().length == 3 && parts(folder) == 30_000 + 15_000 + 15_000);
            row().findViewById(R.id.gw).performClick();
            final DownloadItem task = (DownloadItem) new DownloadedTableDao(screen).getAllTasks().get(0);
            assertEquals(6, task.getStatus());
            release.countDown();
            // each paused part has saved what it got
            final DownloadingTableDao blocks = new DownloadingTableDao(screen);
            waitFor(() -> {
                for (int i = 1; i < 3; i++) {
                    File part = new File(folder, "photo.jpg" + task.getTaskId() + ".part" + i);
                    if (part.length() != 30_000 && blocks.findByTaskIdAndThread(task.getTaskId(), i).getCompleteSize() != part.length()) {
                        return false;
                    }
                }
                return true;
            });

            row().findViewById(R.id.gw).performClick();
            assertEquals(5, waitForStatus(5));
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "photo.jpg").toPath()));
            ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.fe);
            list.performItemClick(row(), 1, 0);
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(new File(folder, "photo.jpg").getPath(), open.getStringExtra("photo_current_position"));
        } finally {
            release.countDown();
            server.stop(0);
        }
    }

    private static long parts(File folder) {
        long sum = 0;
        for (File f : folder.listFiles()) {
            sum += f.length();
        }
        return sum;
    }
}
