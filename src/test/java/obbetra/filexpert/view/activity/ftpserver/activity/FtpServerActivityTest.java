package obbetra.filexpert.view.activity.ftpserver.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import obbetra.filexpert.R;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.ftpserver.FTPServerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FTP server: started from its screen, a real FTP client lists and fetches over 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpServerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void serverStartedFromScreenServesSharedFolderAndStops() throws Exception {
        File share = tmp.newFolder("share");
        Files.write(new File(share, "hello.txt").toPath(), "hello ftp".getBytes(StandardCharsets.UTF_8));
        FTPClient client = startFromTheScreen(share);
        assertFalse(client.login("bob", "wrong"));
        assertTrue(client.login("bob", "pw"));
        client.enterLocalPassiveMode();
        FTPFile[] files = client.listFiles("/");
        assertEquals(1, files.length);
        assertEquals("hello.txt", files[0].getName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("/hello.txt", out));
        assertEquals("hello ftp", out.toString("UTF-8"));
        client.disconnect();
        client.connect("127.0.0.1", port); // the screen allows anonymous logins by default
        assertTrue(client.login("anonymous", "guest@example.org"));
        client.disconnect();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(FTPServerService.isRunning());
        activity.findViewById(R.id.n7).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        service.destroy();
        assertFalse(FTPServerService.isRunning());
    }

    @Test
    public void uploadResumedWithRestKeepsTheStartOfTheFile() throws Exception {
        File share = tmp.newFolder("share");
        File part = new File(share, "part.txt");
        Files.write(part.toPath(), "hello ftp".getBytes(StandardCharsets.UTF_8));
        FTPClient client = startFromTheScreen(share);
        assertTrue(client.login("bob", "pw"));
        client.enterLocalPassiveMode();
        client.setRestartOffset(5); // resume the upload after "hello"
        assertTrue(client.storeFile("/part.txt",
                new ByteArrayInputStream(" world".getBytes(StandardCharsets.UTF_8))));
        client.disconnect();
        assertEquals("hello world", new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8));

        activity.findViewById(R.id.n7).performClick();
        service.destroy();
    }

    @Test
    public void secondStartOfTheRunningServerReturnsAtOnce() throws Exception {
        startFromTheScreen(tmp.newFolder("share")).disconnect();

        // a second tap before the screen shows the server as running (it looks again 200 ms later) starts it again
        activity.findViewById(R.id.n7).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        long start = System.currentTimeMillis();
        service.startCommand(0, 2);
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertTrue(FTPServerService.isRunning());
        service.destroy();
    }

    private int port;
    private FtpServerActivity activity;
    private ServiceController<FTPServerService> service;

    /** Sets the server's port, login and shared folder, taps start on its screen and connects once it listens. */
    private FTPClient startFromTheScreen(File share) throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putInt(app, "ftp_port", port);
        PrefsHelper.putString(app, "ftp_user_name", "bob");
        PrefsHelper.putString(app, "ftp_password", "pw");
        PrefsHelper.putString(app, "ftp_share_all_path", share.getPath());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        activity = Robolectric.setupActivity(FtpServerActivity.class);
        activity.findViewById(R.id.n7).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service = Robolectric.buildService(FTPServerService.class, started).create().startCommand(0, 1);

        FTPClient client = new FTPClient();
        for (int i = 0; !client.isConnected(); i++) {
            try {
                client.connect("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
        return client;
    }
}
