package obbetra.filexpert.view.activity.downloader;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import obbetra.filexpert.util2.PreferenceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A VIEW of an http link from another app: the download dialog opens, and its first choice hands
 * the link to the downloader, which saves the file in the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogActivityTest {

    @Test
    public void theFirstChoiceDownloadsTheLinkIntoTheSaveFolder() throws Exception {
        final byte[] body = new byte[50_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.bin", exchange -> {
            // serves "Range: bytes=a-b" as the downloader's threads ask for it
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                String[] ends = range.substring(6).split("-");
                from = Integer.parseInt(ends[0]);
                to = Math.min(to, Integer.parseInt(ends[1]));
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            exchange.getResponseBody().write(body, from, to - from + 1);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "saved");
        PreferenceUtils.putString3(app, "downloader_save_path", folder.getPath());
        PreferenceUtils.putBoolean3(app, "downloader_onlywifi", false);
        ServiceController<DownLoadService> service = null;
        try {
            Intent view = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/a.bin"));
            // the manifest gives links to the download dialog
            assertTrue(app.getPackageManager().queryIntentActivities(view, 0).stream()
                    .anyMatch(r -> r.activityInfo.name.equals(DownloadDialogActivity.class.getName())));
            Robolectric.buildActivity(DownloadDialogActivity.class, view).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(0);

            // the dialog starts the service and the downloader screen with the link
            service = Robolectric.buildService(DownLoadService.class, shadowOf(app).getNextStartedService()).create();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(DownloaderActivity.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(DownloaderActivity.class, next).setup();
            // done once the main thread has handled the completion (its notification is no longer
            // ongoing); the worker saves status 5 before it hands the completion over
            NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            BooleanSupplier done = () -> !shadowOf(notes).getAllNotifications().isEmpty()
                    && shadowOf(notes).getAllNotifications().stream()
                    .noneMatch(n -> (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(done.getAsBoolean());
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "a.bin").toPath()));
        } finally {
            if (service != null) {
                service.destroy();
            }
            server.stop(0);
        }
    }
}
