package obbetra.filexpert.view.home;

import android.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.dropbox.DropboxFileSystemTest;
import obbetra.filexpert.presenter.operation.OperationTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local file cut on MainActivity's storage page (the toolbar's cut) and pasted (the toolbar's paste) on a
 * Dropbox account's page, opened from the drawer's row: it is uploaded to the Dropbox stand-in on 127.0.0.1 and
 * leaves the storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDropboxCutTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();
    private final DropboxFileSystemTest dropbox = new DropboxFileSystemTest();

    @Before
    public void start() throws Exception {
        dropbox.startServer();
        new File(dropbox.root, "a.txt").delete(); // the account's own a.txt, which would clash with the storage's
        dropbox.storeAccount("dora", "tok");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
        dropbox.stopServer();
    }

    @Test
    public void cutFileIsMovedToDropbox() throws Exception {
        screen.select("a.txt");
        screen.toolbar(R.id.a0y);
        screen.openDrawerRow(screen.activity.getString(R.string.dropbox) + " (dora)", 12544);
        screen.toolbar(R.id.a0t);
        OperationTask move = MainActivityOperationTest.pasted();
        File uploaded = new File(dropbox.root, "a.txt");
        // the move ends (status 2) once its one file is done
        screen.waitFor(() -> uploaded.length() == 5 && !new File(screen.dir, "a.txt").exists() && move.getStatus() == 2);
        assertEquals("alpha", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }
}
