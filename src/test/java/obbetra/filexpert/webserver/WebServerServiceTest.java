package obbetra.filexpert.webserver;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.ServerController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web file server (#58): started as the sharing shortcut starts it, an HTTP client gets a listing and a file. */
@RunWith(RobolectricTestRunner.class)
public class WebServerServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String get(int port, String path, int[] status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        status[0] = c.getResponseCode();
        try (InputStream in = status[0] < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void sharedFolderIsListedAndServed() throws Exception {
        File share = tmp.newFolder("share");
        Files.write(new File(share, "a.txt").toPath(), "web file".getBytes(StandardCharsets.UTF_8));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FeApp.getSettings().setHttpPort(port);
        FeApp.getSettings().setFtpPort(port + 1);
        Application app = RuntimeEnvironment.getApplication();

        ServerController.startHttpSharing(share.getPath(), false);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<WebServerService> service =
                Robolectric.buildService(WebServerService.class, started).create().startCommand(0, 1);

        int[] status = new int[1];
        String listing = get(port, "/", status);
        assertEquals(200, status[0]);
        assertTrue(listing, listing.contains("a.txt"));
        assertEquals("web file", get(port, "/a.txt", status));
        get(port, "/missing.txt", status);
        assertEquals(404, status[0]);
        service.destroy();
    }
}
