package obbetra.filexpert.view.home;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.googledrive.GoogleDriveFileSystemTest;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Google Drive account on MainActivity, its stand-in on 127.0.0.1: a local file cut on the storage page (the
 * toolbar's cut) and pasted (the toolbar's paste) on the account's page, opened from the drawer's row, is uploaded and
 * leaves the storage, as does a local folder; a file of the drive cut moves to another of its folders or to the
 * storage; a folder of the drive copied or cut to the storage arrives whole; a blank name for a new folder on the
 * drive's page is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDriveCutTest {

    final MainActivityOperationTest screen = new MainActivityOperationTest();
    final GoogleDriveFileSystemTest drive = new GoogleDriveFileSystemTest();
    private String driveRow;

    @Before
    public void start() throws Exception {
        drive.startServer();
        new File(drive.root, "a.txt").delete(); // the drive's own a.txt, which would clash with the storage's
        OAuthCredential stored = new OAuthCredential();
        stored.setAccessToken("gina@example.org"); // the account's name, as the account manager stores it
        stored.setAccountId(0L);
        stored.setRefreshToken("tok"); // the access token, as the account manager stores it
        stored.setTokenType("r");
        stored.setExpiresAt(100L);
        stored.setIssuedAt(40L);
        DaoManager.getPhotoDao().insertOrReplace(stored);
        DaoManager.getVideoDao().deleteAll(); // an earlier test's rows of the drive's cache, whose session outlives a test
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.start();
        driveRow = screen.activity.getString(R.string.gdrive) + " (gina@example.org)";
    }

    @After
    public void stop() {
        screen.stop();
        drive.stopServer();
    }

    @Test
    public void cutFileIsMovedToTheDrive() throws Exception {
        screen.select("a.txt");
        screen.toolbar(R.id.a0y);
        screen.openDrawerRow(driveRow, 13312);
        screen.toolbar(R.id.a0t);
        OperationTask move = MainActivityOperationTest.pasted();
        File uploaded = new File(drive.root, "a.txt");
        // the move ends (status 2) once its one file is done
        screen.waitFor(() -> uploaded.length() == 5 && !new File(screen.dir, "a.txt").exists() && move.getStatus() == 2);
        assertEquals("alpha", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }

    /** A local folder cut on the storage page and pasted on the drive's page arrives with its folder and file. */
    @Test
    public void cutLocalFolderIsMovedToTheDrive() {
        screen.select("sub");
        screen.toolbar(R.id.a0y);
        screen.openDrawerRow(driveRow, 13312);
        screen.toolbar(R.id.a0t);
        screen.waitFor(() -> new File(drive.root, "sub/in/x.txt").isFile() && !new File(screen.dir, "sub").exists());
    }

    /** Puts the named file on the drive, opens the drive's page from the drawer and cuts the file there. */
    private void cutOnTheDrivePage(String name, String content) throws Exception {
        Files.write(new File(drive.root, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        screen.openDrawerRow(driveRow, 13312);
        screen.select(name);
        screen.toolbar(R.id.a0y);
    }

    /** A file of the drive cut on its page and pasted in another of its folders moves there on the drive. */
    @Test
    public void cutDriveFileIsMovedToAnotherFolder() throws Exception {
        cutOnTheDrivePage("b.txt", "beta");
        RecyclerView list = screen.list();
        MainActivityOperationTest.row(list, "docs").performClick();
        screen.waitFor(() -> MainActivityOperationTest.row(list, "docs") == null);
        screen.toolbar(R.id.a0t);
        OperationTask move = MainActivityOperationTest.pasted();
        screen.waitFor(() -> new File(drive.root, "docs/b.txt").length() == 4 && !new File(drive.root, "b.txt").exists()
                && move.getStatus() == 2);
        // docs, refreshed once the move ends, lists the file; back on the drive's root, whose rows come from the drive's
        // cache, the file is gone, and docs opened again lists it
        screen.waitFor(() -> MainActivityOperationTest.row(list, "b.txt") != null);
        screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.waitFor(() -> MainActivityOperationTest.row(list, "docs") != null);
        assertNull(MainActivityOperationTest.row(list, "b.txt"));
        MainActivityOperationTest.row(list, "docs").performClick();
        screen.waitFor(() -> MainActivityOperationTest.row(list, "b.txt") != null);
    }

    /** A file of the drive cut on its page and pasted on the storage page, its tab tapped, moves there. */
    @Test
    public void cutDriveFileIsMovedToTheStorage() throws Exception {
        cutOnTheDrivePage("c.txt", "gamma");
        screen.openStorageTab(13312);
        screen.toolbar(R.id.a0t);
        OperationTask move = MainActivityOperationTest.pasted();
        File moved = new File(screen.dir, "c.txt");
        screen.waitFor(() -> moved.length() == 5 && !new File(drive.root, "c.txt").exists() && move.getStatus() == 2);
        assertEquals("gamma", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The drive's folder docs, with two files, taken on the drive's page by the toolbar's copy or cut and pasted on the
     * storage page arrives there with both files' bytes.
     */
    private void pasteDriveFolderInTheStorage(int action) throws Exception {
        Files.write(new File(drive.root, "docs/d.txt").toPath(), "delta".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(drive.root, "docs/e.txt").toPath(), "epsilon".getBytes(StandardCharsets.UTF_8));
        screen.openDrawerRow(driveRow, 13312);
        screen.select("docs");
        screen.toolbar(action);
        screen.openStorageTab(13312);
        screen.toolbar(R.id.a0t);
        OperationTask paste = MainActivityOperationTest.pasted();
        screen.waitFor(() -> new File(screen.dir, "docs/e.txt").length() == 7 && paste.getStatus() == 2);
        assertEquals("delta", new String(Files.readAllBytes(new File(screen.dir, "docs/d.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void copiedDriveFolderArrivesInTheStorage() throws Exception {
        pasteDriveFolderInTheStorage(R.id.a0s);
        assertEquals("[d.txt, e.txt]", new TreeSet<>(Arrays.asList(new File(drive.root, "docs").list())).toString());
    }

    @Test
    public void cutDriveFolderIsMovedToTheStorage() throws Exception {
        pasteDriveFolderInTheStorage(R.id.a0y);
        screen.waitFor(() -> !new File(drive.root, "docs").exists());
    }

    /** A blank name for a new folder, from the new-folder button on the drive's page, is refused and makes nothing. */
    @Test
    public void blankFolderNameOnTheDrivePageIsRefused() {
        screen.openDrawerRow(driveRow, 13312);
        screen.activity.findViewById(R.id.gt).performClick();
        screen.answer(" ");
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id);
        assertEquals(screen.activity.getString(R.string.gb), String.valueOf(name.getError()));
        assertEquals("[docs]", new TreeSet<>(Arrays.asList(drive.root.list())).toString());
    }
}
