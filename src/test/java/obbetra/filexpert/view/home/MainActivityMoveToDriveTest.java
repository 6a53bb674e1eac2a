package obbetra.filexpert.view.home;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.googledrive.GoogleDriveFileSystemTest;
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyToActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The action sheet's move-to on the G3 main screen: the picker it starts lists the Google Drive account by its name, and
 * two local files moved into the drive's folder docs (its stand-in runs on 127.0.0.1) arrive there and leave the storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMoveToDriveTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();
    private final GoogleDriveFileSystemTest drive = new GoogleDriveFileSystemTest();

    @Before
    public void start() throws Exception {
        drive.startServer();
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
    }

    @After
    public void stop() {
        screen.stop();
        drive.stopServer();
    }

    @Test
    public void movedFilesArriveInTheDriveFolder() throws Exception {
        byte[] zip = Files.readAllBytes(new File(screen.dir, "set.zip").toPath());
        screen.select("a.txt");
        MainActivityOperationTest.row(MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(),
                RecyclerView.class), "set.zip").performClick();
        screen.pick(R.string.md);
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(CopyToActivity.class.getName(), started.getComponent().getClassName());
        CopyToActivity picker = Robolectric.buildActivity(CopyToActivity.class, started).setup().get();
        RecyclerView rows = MainActivityOperationTest.find(picker.findViewById(R.id.ij), RecyclerView.class);
        screen.waitFor(() -> MainActivityOperationTest.row(rows, "gina@example.org") != null); // the account's row, by its name
        MainActivityOperationTest.row(rows, "gina@example.org").performClick();
        screen.waitFor(() -> MainActivityOperationTest.row(rows, "docs") != null);
        MainActivityOperationTest.row(rows, "docs").performClick();
        CopyFolderFragment folders = (CopyFolderFragment) picker.getSelectionController();
        screen.waitFor(() -> "/docs".equals(folders.getTitle())); // the picker shows the drive's docs
        picker.findViewById(R.id.in).performClick();
        File docs = new File(drive.root, "docs");
        screen.waitFor(() -> new File(docs, "a.txt").length() == 5 && new File(docs, "set.zip").length() == zip.length
                && !new File(screen.dir, "a.txt").exists() && !new File(screen.dir, "set.zip").exists());
        assertEquals("alpha", new String(Files.readAllBytes(new File(docs, "a.txt").toPath()), "UTF-8"));
        assertArrayEquals(zip, Files.readAllBytes(new File(docs, "set.zip").toPath()));
    }

    /** A blank name for a new folder, from the new-folder button on the drive's page, is refused and makes nothing. */
    @Test
    public void blankFolderNameOnTheDrivePageIsRefused() {
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        screen.waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0);
        MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.gdrive) + " (gina@example.org)").performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 13312
                && MainActivityOperationTest.row(MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(),
                RecyclerView.class), "docs") != null);
        screen.activity.findViewById(R.id.gt).performClick();
        screen.answer(" ");
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id);
        assertEquals(screen.activity.getString(R.string.gb), String.valueOf(name.getError()));
        assertEquals("[a.txt, docs]", new TreeSet<>(Arrays.asList(drive.root.list())).toString());
    }
}
