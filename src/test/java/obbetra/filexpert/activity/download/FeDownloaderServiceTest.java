package obbetra.filexpert.activity.download;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.recommend.RecommendActivity;
import obbetra.filexpert.receiver.PlugUpdateReceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MainClassActivity download service: links from the recommend page and from a plug-in update are fetched
 * from a local HTTP server in ranged parts, listed on the download screen and offered when done.
 */
@RunWith(RobolectricTestRunner.class)
public class FeDownloaderServiceTest {
    private final byte[] body = new byte[90_000];
    /** The Range headers the server was asked for. */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /** Ranged requests wait on this one after sending the first half of their range, while it holds. */
    private volatile CountDownLatch halfway = new CountDownLatch(0);
    /** The length the server announces for /huge.apk. */
    private static final long HUGE = 1L << 55;
    private HttpServer server;
    private Application app;

    @Before
    public void serve() throws IOException {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 251);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (exchange.getRequestURI().getPath().equals("/huge.apk")) {
                    exchange.sendResponseHeaders(200, HUGE);
                } else if (range == null) {
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    ranges.add(range);
                    String[] ends = range.substring(6).split("-");
                    int from = Integer.parseInt(ends[0]);
                    int to = Integer.parseInt(ends[1]);
                    exchange.sendResponseHeaders(206, to - from + 1);
                    int half = (to - from + 1) / 2;
                    CountDownLatch wait = halfway;
                    exchange.getResponseBody().write(body, from, half);
                    exchange.getResponseBody().flush();
                    wait.await(20, TimeUnit.SECONDS);
                    exchange.getResponseBody().write(body, from + half, to - from + 1 - half);
                }
            } catch (Exception e) {
                // the client went away (a pause)
            } finally {
                exchange.close();
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        halfway.countDown();
        server.stop(0);
    }

    private String link(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service the app started, created and handed its start intent as Android does. */
    private void runStartedService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FeDownloaderService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(FeDownloaderService.class, start).create().startCommand(0, 1);
    }

    /** A tap on an .apk link of the recommend page. */
    private void tapRecommendedApp(String name) {
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        WebView web = (WebView) recommend.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(name)));
        runStartedService();
    }

    private Intent waitForStarted(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(screen.getName())) {
                return started;
            }
            idle();
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    private static RecyclerView waitForRows(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
            idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "download/" + name);
    }

    /** The service's task for the file. */
    private static DownloadTask task(String name) {
        for (DownloadTask task : FeDownloaderService.getRunningTasks().values()) {
            if (name.equals(task.getTask().getFileName())) {
                return task;
            }
        }
        throw new AssertionError(name);
    }

    private static long received(List<DownloadPart> parts) {
        long size = 0;
        for (DownloadPart part : parts) {
            size += part.getCompleteSize();
        }
        return size;
    }

    /** The download screen lists the file running; done, it is saved whole and the finished dialog offers it. */
    private void downloadRunsAndFinishes(String name) throws Exception {
        FeDownloaderActivity screen = Robolectric.buildActivity(FeDownloaderActivity.class).setup().get();
        RecyclerView unfinished = waitForRows(screen.fragments.get(0).getRecyclerView(), 1);
        assertEquals(name, text(unfinished, 0, R.id.list_item_title));
        assertTrue(text(unfinished, 0, R.id.list_item_info).startsWith(app.getString(R.string.download_statu_running)));
        halfway.countDown();

        Intent finished = waitForStarted(DownloadFininshActivity.class);
        assertArrayEquals(body, Files.readAllBytes(saved(name).toPath()));
        DownloadFininshActivity dialog = Robolectric.buildActivity(DownloadFininshActivity.class, finished).setup().get();
        assertEquals(name, ((TextView) dialog.dialog.findViewById(R.id.filename_tv)).getText().toString());
        dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved(name)), open.getData());

        // the folder in the dialog opens the download screen at its finished page
        dialog = Robolectric.buildActivity(DownloadFininshActivity.class, finished).setup().get();
        dialog.dialog.findViewById(R.id.extract_dir_tv).performClick();
        screen = Robolectric.buildActivity(FeDownloaderActivity.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
        assertEquals(1, screen.viewPager.getCurrentItem());
        RecyclerView done = waitForRows(screen.fragments.get(1).getRecyclerView(), 1);
        assertEquals(name, text(done, 0, R.id.list_item_title));
        waitForRows(screen.fragments.get(0).getRecyclerView(), 0);
    }

    @Test
    public void anAppLinkOnTheRecommendPageIsDownloaded() throws Exception {
        halfway = new CountDownLatch(1);
        tapRecommendedApp("app.apk");
        downloadRunsAndFinishes("app.apk");
        // three threads, one range each
        assertEquals(3, ranges.size());
    }

    @Test
    public void aPlugInUpdateIsDownloaded() throws Exception {
        halfway = new CountDownLatch(1);
        Intent update = new Intent().setComponent(new ComponentName(app, PlugUpdateReceiver.class))
                .putExtra("intent_url_str", link("plug.apk") + "&pkg=obbetra.plug");
        app.sendBroadcast(update);
        idle();
        runStartedService();
        downloadRunsAndFinishes("plug.apk");
    }

    @Test
    public void aPausedDownloadGoesOnFromItsSavedParts() throws Exception {
        halfway = new CountDownLatch(1);
        tapRecommendedApp("parts.apk");
        FeDownloaderActivity screen = Robolectric.buildActivity(FeDownloaderActivity.class).setup().get();
        RecyclerView unfinished = waitForRows(screen.fragments.get(0).getRecyclerView(), 1);
        // every part has half its range when the user pauses
        DownloadTask task = task("parts.apk");
        for (int i = 0; i < 500 && received(task.getParts()) < body.length / 2; i++) {
            idle();
        }
        unfinished.findViewHolderForAdapterPosition(0).itemView.performClick();
        for (int i = 0; i < 200 && DownloadUtils.hasActiveDownloads(app); i++) {
            idle();
        }
        String stopped = app.getString(R.string.download_statu_stop);
        for (int i = 0; i < 200 && !text(waitForRows(unfinished, 1), 0, R.id.list_item_info).startsWith(stopped); i++) {
            idle();
        }
        assertTrue(text(unfinished, 0, R.id.list_item_info).startsWith(stopped));
        assertFalse(saved("parts.apk").exists());
        // the parts table holds how far each part got
        List<DownloadPart> parts = DownloadUtils.loadParts(FeDownloaderService.getContentClient(), task.getTaskId());
        assertEquals(3, parts.size());
        assertEquals(body.length / 2, received(parts));

        halfway.countDown();
        unfinished.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForStarted(DownloadFininshActivity.class);
        assertArrayEquals(body, Files.readAllBytes(saved("parts.apk").toPath()));
        // the second requests ask for the second halves only
        assertEquals(6, ranges.size());
        assertEquals(new HashSet<String>(Arrays.asList("bytes=15000-29999", "bytes=45000-59999", "bytes=75000-89999")),
                new HashSet<String>(ranges.subList(3, 6)));
    }

    @Test
    public void aDownloadLargerThanTheFreeSpaceIsRefused() throws Exception {
        tapRecommendedApp("huge.apk");
        Intent refused = waitForStarted(DownloadSpaceDialogActivity.class);
        DownloadSpaceDialogActivity dialog = Robolectric.buildActivity(DownloadSpaceDialogActivity.class, refused).setup().get();
        assertEquals(app.getString(R.string.download_space_less), shadowOf((AlertDialog) dialog.dialog).getMessage().toString());
        assertTrue(ranges.isEmpty());
        assertFalse(saved("huge.apk").exists());
    }

    /** A finished download stays in the download folder when the service starts again. */
    @Test
    public void aFinishedDownloadIsKeptWhenTheServiceStartsAgain() throws Exception {
        File done = saved("done.apk");
        done.getParentFile().mkdirs();
        Files.write(done.toPath(), body);
        // as in a new process, the service restores its tasks once more
        ReflectionHelpers.setStaticField(FeDownloaderService.class, "started", false);
        Robolectric.buildService(FeDownloaderService.class).create();
        assertArrayEquals(body, Files.readAllBytes(done.toPath()));
    }
}
