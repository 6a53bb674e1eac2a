package obbetra.filexpert.view.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyToActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The action sheet's move-to on MainActivity, with MainActivityDriveCutTest's Google Drive account: the picker it
 * starts names the account's row and the storage's, and two local files moved into the drive's folder docs arrive
 * there and leave the storage. A class of its own: run before the cut within the drive in one JVM, it left that test's
 * docs page unrefreshed (each test's drive server numbers its files anew).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMoveToDriveTest {

    private final MainActivityDriveCutTest account = new MainActivityDriveCutTest();
    private final MainActivityOperationTest screen = account.screen;

    @Before
    public void start() throws Exception {
        account.start();
    }

    @After
    public void stop() {
        account.stop();
    }

    /** The action sheet's move-to: the picker it starts names the account's row, whose folder docs takes both files. */
    @Test
    public void movedFilesArriveInTheDriveFolder() throws Exception {
        byte[] zip = Files.readAllBytes(new File(screen.dir, "set.zip").toPath());
        screen.select("a.txt", "set.zip");
        screen.pick(R.string.md);
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(CopyToActivity.class.getName(), started.getComponent().getClassName());
        CopyToActivity picker = Robolectric.buildActivity(CopyToActivity.class, started).setup().get();
        RecyclerView rows = MainActivityOperationTest.find(picker.findViewById(R.id.ij), RecyclerView.class);
        screen.waitFor(() -> MainActivityOperationTest.row(rows, "gina@example.org") != null); // the account's row, by its name
        assertNotNull(MainActivityOperationTest.row(rows, picker.getString(R.string.g3))); // the storage's, by its label
        MainActivityOperationTest.row(rows, "gina@example.org").performClick();
        screen.waitFor(() -> MainActivityOperationTest.row(rows, "docs") != null);
        MainActivityOperationTest.row(rows, "docs").performClick();
        CopyFolderFragment folders = (CopyFolderFragment) picker.getSelectionController();
        screen.waitFor(() -> "/docs".equals(folders.getTitle())); // the picker shows the drive's docs
        picker.findViewById(R.id.in).performClick();
        File docs = new File(account.drive.root, "docs");
        screen.waitFor(() -> new File(docs, "a.txt").length() == 5 && new File(docs, "set.zip").length() == zip.length
                && !new File(screen.dir, "a.txt").exists() && !new File(screen.dir, "set.zip").exists());
        assertEquals("alpha", new String(Files.readAllBytes(new File(docs, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(zip, Files.readAllBytes(new File(docs, "set.zip").toPath()));
    }
}
