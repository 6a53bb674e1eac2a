package obbetra.filexpert.view.home;

import android.Manifest;
import android.support.v7.widget.RecyclerView;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.ftp.FtpAccountManager;
import obbetra.filexpert.model.implement.net.ftp.FtpConnectionManager;
import obbetra.filexpert.model.implement.net.ftp.LocalFtpServer;
import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyToActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An FTP account's files on MainActivity, through the sheet's "copy to" and the picker's paste: the
 * account's file downloaded from its page (opened from the drawer's row) into the storage's folder, and a local
 * file uploaded to the account. The server runs in-process on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFtpTransferTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MainActivityOperationTest screen = new MainActivityOperationTest();
    private FtpServer server;
    private File home;
    private int account;

    @Before
    public void start() throws Exception {
        home = tmp.newFolder("home");
        Files.write(new File(home, "hello.txt").toPath(), "hello ftp".getBytes(StandardCharsets.UTF_8));
        server = LocalFtpServer.start(true, "alice", "secret", home.getAbsolutePath());
        // permission 0 = FTP, url = host, expiresIn = port, password = encoding, token = user, ownerName = password
        account = new FtpAccountManager().applyAccount(new ShareLink(null, 0, "127.0.0.1", LocalFtpServer.port(server),
                "UTF-8", 0, null, "alice", "secret", 1), 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
        server.stop();
        // the account's connection is kept in a static table, which outlives this test's server
        FtpConnectionManager.putClient(account, null);
    }

    /** The selection copied through the sheet's "copy to", the picker opened on the folder at path, and pasted there. */
    private void copyTo(int type, int accountId, String path) {
        screen.pick(R.string.dj);
        CopyToActivity picker = Robolectric.buildActivity(CopyToActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        CopyFolderFragment folders = (CopyFolderFragment) picker.getSelectionController();
        folders.openAccount(type, accountId, path);
        screen.waitFor(() -> folders.getCurrentPath() != null);
        picker.findViewById(R.id.in).performClick();
    }

    /** A local file uploaded to the account, then the account's file downloaded from its page, opened from the drawer's row. */
    @Test
    public void fileUploadedToAndDownloadedFromTheAccount() throws Exception {
        screen.select("a.txt");
        copyTo(12800, account, "/");
        File uploaded = new File(home, "a.txt");
        screen.waitFor(() -> uploaded.length() == 5);
        assertEquals("alpha", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));

        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        screen.waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0);
        MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.ftp) + " (127.0.0.1)").performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 12800);
        screen.select("hello.txt");
        copyTo(512, 0, screen.dir.getPath());
        File downloaded = new File(screen.dir, "hello.txt");
        screen.waitFor(() -> downloaded.length() == 9);
        assertEquals("hello ftp", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }
}
