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
import obbetra.filexpert.model.implement.net.onedrive.OneDriveFileStoreTest;
import obbetra.filexpert.orm.dao.Favorite;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A OneDrive account on MainActivity, against the drive's stand-in on 127.0.0.1: its drawer row shows the
 * account's name and opens the drive's root; files copied (the toolbar's copy, then paste) from the storage page to
 * the drive's page and back arrive with their bytes; a local file cut and pasted on the drive's page moves there.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOneDriveTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();
    private final OneDriveFileStoreTest drive = new OneDriveFileStoreTest();

    @Before
    public void start() throws Exception {
        drive.startServer();
        new File(drive.root, "a.txt").delete(); // the drive's own a.txt, which would clash with the storage's
        Files.write(new File(drive.root, "c.txt").toPath(), "gamma".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(drive.root, "d.txt").toPath(), "delta!".getBytes(StandardCharsets.UTF_8));
        Favorite stored = new Favorite(); // the account, as the account manager stores it
        stored.setName("olga");
        stored.setSortOrder(0L);
        stored.setPath("tok"); // the access token
        stored.setType("r"); // the refresh token
        stored.setParentId(100L);
        stored.setCreatedAt(40L);
        DaoManager.getTrashDao().insertOrReplace(stored);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
        drive.stopServer();
    }

    /** Taps the account's drawer row, which reads the drive's label and the account's name; its page lists the root. */
    private void openTheDrive() {
        screen.openDrawerRow(screen.activity.getString(R.string.skydrive) + " (olga)", 13568);
    }

    @Test
    public void drawerRowOpensTheDriveRoot() {
        openTheDrive();
        screen.waitFor(() -> MainActivityOperationTest.row(screen.list(), "c.txt") != null
                && MainActivityOperationTest.row(screen.list(), "d.txt") != null);
    }

    @Test
    public void localFilesCopiedToTheDrive() throws Exception {
        screen.select("a.txt", "set.zip");
        screen.toolbar(R.id.a0s);
        openTheDrive();
        screen.toolbar(R.id.a0t);
        File zip = new File(screen.dir, "set.zip");
        screen.waitFor(() -> new File(drive.root, "a.txt").length() == 5 && new File(drive.root, "set.zip").length() == zip.length());
        assertEquals("alpha", new String(Files.readAllBytes(new File(drive.root, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(drive.root, "set.zip").toPath()));
    }

    @Test
    public void driveFilesCopiedToTheStorage() throws Exception {
        openTheDrive();
        screen.select("c.txt", "d.txt");
        screen.toolbar(R.id.a0s);
        screen.openStorageTab(13568);
        screen.toolbar(R.id.a0t);
        File c = new File(screen.dir, "c.txt");
        File d = new File(screen.dir, "d.txt");
        screen.waitFor(() -> c.length() == 5 && d.length() == 6);
        assertEquals("gamma", new String(Files.readAllBytes(c.toPath()), StandardCharsets.UTF_8));
        assertEquals("delta!", new String(Files.readAllBytes(d.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void localFileCutIntoTheDrive() throws Exception {
        screen.select("a.txt");
        screen.toolbar(R.id.a0y);
        openTheDrive();
        screen.toolbar(R.id.a0t);
        File uploaded = new File(drive.root, "a.txt");
        screen.waitFor(() -> uploaded.length() == 5 && !new File(screen.dir, "a.txt").exists());
        assertEquals("alpha", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }
}
