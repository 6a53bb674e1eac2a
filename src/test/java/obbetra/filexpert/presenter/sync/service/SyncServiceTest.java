package obbetra.filexpert.presenter.sync.service;

import android.app.Application;
import android.content.Intent;

import org.apache.ftpserver.FtpServer;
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
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.ftp.FtpAccountManager;
import obbetra.filexpert.model.implement.net.ftp.LocalFtpServer;
import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.orm.dao.SyncHistory;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.view.activity.sync.setting.SyncGuideActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Folder sync of a local folder with an FTP account on 127.0.0.1: the guide sets the pair
 * and starts it, the service compares both sides and uploads what only the phone has and
 * downloads what only the server has, then records the run in the pair's history.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void guideStartsASyncThatCopiesBothWays() throws Exception {
        File home = tmp.newFolder("home");
        Files.write(new File(home, "remote.txt").toPath(), "from server".getBytes(StandardCharsets.UTF_8));
        File local = tmp.newFolder("local");
        Files.write(new File(local, "phone.txt").toPath(), "from phone".getBytes(StandardCharsets.UTF_8));
        FtpServer server = LocalFtpServer.start(true, "alice", "secret", home.getAbsolutePath());
        try {
            int port = LocalFtpServer.port(server);
            int accountId = new FtpAccountManager().applyAccount(
                    new ShareLink(null, 0, "127.0.0.1", port, "UTF-8", 0, null, "alice", "secret", 1), 1);

            Application app = RuntimeEnvironment.getApplication();
            Intent guide = new Intent(app, SyncGuideActivity.class).putExtra("data_id", 12800)
                    .putExtra("account_id", accountId).putExtra("localFilePathKey", local.getPath())
                    .putExtra("netFilePathKey", "/");
            Robolectric.buildActivity(SyncGuideActivity.class, guide).setup().get()
                    .findViewById(R.id.sync_guide_start).performClick();

            // The host's part: hand every command the app sends to its services on, until none
            // has come for a while.
            SyncService service = Robolectric.buildService(SyncService.class).create().get();
            for (int quiet = 0; quiet < 40; ) {
                Intent next = shadowOf(app).getNextStartedService();
                if (next == null) {
                    quiet++;
                    Thread.sleep(100);
                } else if (next.getComponent().getClassName().equals(SyncService.class.getName())) {
                    quiet = 0;
                    service.onStartCommand(next, 0, 0);
                }
            }

            assertEquals("from phone", read(new File(home, "phone.txt")));
            assertEquals("from server", read(new File(local, "remote.txt")));
            // The finished run is kept in the pair's history: one upload and one download.
            List<SyncHistory> history = DaoManager.getTagDao().queryHistory(SyncManager.addIds(12800, accountId), 0);
            assertEquals(1, history.size());
            assertEquals(Integer.valueOf(2), history.get(0).getCount());
        } finally {
            server.stop();
        }
    }
}
