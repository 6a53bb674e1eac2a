package obbetra.filexpert.view.home;

import android.Manifest;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
import obbetra.filexpert.dataprovider.cloud.SugarSyncPagesTest;
import obbetra.filexpert.orm.dao.SugarsyncAccount;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A SugarSync account on MainActivity, against the https SugarSync stand-in on 127.0.0.1: the drawer's row
 * opens the account's root, whose folder docs lists its files; files copied (the toolbar's copy, then paste) from the
 * storage page into docs and back arrive with their bytes; a blank name for a new folder in docs is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySugarSyncTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();
    private final SugarSyncPagesTest drive = new SugarSyncPagesTest();
    @Rule
    public final TemporaryFolder tmp = drive.tmp; // the stand-in's folders

    @Before
    public void start() throws Exception {
        drive.startServer(); // docs holds b.txt ("bye")
        Files.write(new File(drive.root, "docs/c.txt").toPath(), "gamma".getBytes(StandardCharsets.UTF_8));
        // the user's address, as long before its id as SugarSync's own, which the app cuts the id from
        String user = (drive.base + "user/0000000").substring(0, "https://api.sugarsync.com/user/".length()) + "566";
        DaoManager.getFavoriteDao().deleteAll(); // an earlier test's account and its cached rows, whose session outlives a test
        DaoManager.getBookmarkDao().deleteAll();
        DaoManager.getFavoriteDao().insertOrReplace(new SugarsyncAccount(null, "sam", "tok", "r", 100L, 40L, 0L, user));
        DaoManager.getFavoriteDao().insertOrReplace(new SugarsyncAccount(null, "tim", "tok", "r", 100L, 40L, 0L, user));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
        drive.stopServer();
    }

    /**
     * Taps the account's drawer row (the drive's label and the account's name), then the root's folder docs, which
     * lists its two files.
     */
    private void openDocs() {
        openDocs("sam");
    }

    private void openDocs(String account) {
        screen.openDrawerRow(screen.activity.getString(R.string.sugarsync) + " (" + account + ")", 14593);
        MainActivityOperationTest.row(screen.list(), "docs").performClick();
        screen.waitFor(() -> MainActivityOperationTest.row(screen.list(), "b.txt") != null
                && MainActivityOperationTest.row(screen.list(), "c.txt") != null);
    }

    @Test
    public void localFilesCopiedIntoAFolder() throws Exception {
        screen.select("a.txt", "set.zip");
        screen.toolbar(R.id.a0s);
        openDocs();
        screen.toolbar(R.id.a0t);
        File a = new File(drive.root, "docs/a.txt");
        File zip = new File(screen.dir, "set.zip");
        File uploaded = new File(drive.root, "docs/set.zip");
        screen.waitFor(() -> a.length() == 5 && uploaded.length() == zip.length());
        assertEquals("alpha", new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(uploaded.toPath()));
    }

    @Test
    public void folderFilesCopiedToTheStorage() throws Exception {
        openDocs();
        screen.select("b.txt", "c.txt");
        screen.toolbar(R.id.a0s);
        screen.openStorageTab(14593);
        screen.toolbar(R.id.a0t);
        File b = new File(screen.dir, "b.txt");
        File c = new File(screen.dir, "c.txt");
        screen.waitFor(() -> b.length() == 3 && c.length() == 5);
        assertEquals("bye", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));
        assertEquals("gamma", new String(Files.readAllBytes(c.toPath()), StandardCharsets.UTF_8));
    }

    /** After the second account tim's docs, whose folder has the same id, is listed, a file pasted into sam's docs still arrives. */
    @Test
    public void fileCopiedIntoAFolderWithASecondAccount() throws Exception {
        openDocs("tim");
        screen.openStorageTab(14593);
        screen.select("a.txt");
        screen.toolbar(R.id.a0s);
        openDocs();
        screen.toolbar(R.id.a0t);
        File a = new File(drive.root, "docs/a.txt");
        screen.waitFor(() -> a.length() == 5);
    }

    /** A blank name for a new folder, from the new-folder button on the folder's page, is refused and makes nothing. */
    @Test
    public void blankFolderNameInAFolderIsRefused() {
        openDocs();
        screen.activity.findViewById(R.id.gt).performClick();
        screen.answer(" ");
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id);
        assertEquals(screen.activity.getString(R.string.gb), String.valueOf(name.getError()));
        assertEquals("[b.txt, c.txt]", new TreeSet<>(Arrays.asList(new File(drive.root, "docs").list())).toString());
    }
}
