package obbetra.filexpert.view.home;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.googledrive.GoogleDriveFileSystemTest;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local file cut on the G3 main screen's storage page (the toolbar's cut) and pasted (the toolbar's paste) on a
 * Google Drive account's page, opened from the drawer's row: it is uploaded to the drive, whose stand-in runs on
 * 127.0.0.1, and leaves the storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDriveCutTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();
    private final GoogleDriveFileSystemTest drive = new GoogleDriveFileSystemTest();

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
    }

    @After
    public void stop() {
        screen.stop();
        drive.stopServer();
    }

    @Test
    public void cutFileIsMovedToTheDrive() throws Exception {
        screen.select("a.txt");
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0y));
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        screen.waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0);
        MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.gdrive) + " (gina@example.org)").performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 13312
                && MainActivityOperationTest.row(MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(),
                RecyclerView.class), "docs") != null);
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0t));
        SparseArray pending = OperationCache.getPending();
        OperationTask move = (OperationTask) pending.valueAt(pending.size() - 1);
        File uploaded = new File(drive.root, "a.txt");
        // the move ends (status 2) once its one file is done
        screen.waitFor(() -> uploaded.length() == 5 && !new File(screen.dir, "a.txt").exists() && move.getStatus() == 2);
        assertEquals("alpha", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }

    /** Puts the named file on the drive, opens the drive's page from the drawer and cuts the file there. */
    private void cutOnTheDrivePage(String name, String content) throws Exception {
        Files.write(new File(drive.root, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        screen.waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0);
        MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.gdrive) + " (gina@example.org)").performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 13312);
        screen.select(name);
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0y));
    }

    /** A file of the drive cut on its page and pasted in another of its folders moves there on the drive. */
    @Test
    public void cutDriveFileIsMovedToAnotherFolder() throws Exception {
        cutOnTheDrivePage("b.txt", "beta");
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        MainActivityOperationTest.row(list, "docs").performClick();
        screen.waitFor(() -> MainActivityOperationTest.row(list, "docs") == null);
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0t));
        SparseArray pending = OperationCache.getPending();
        OperationTask move = (OperationTask) pending.valueAt(pending.size() - 1);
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
        TabLayout tabs = screen.activity.getTabHelper().getTabLayout();
        ((View) tabs.getTabAt(0).getCustomView().getParent()).performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() != 13312);
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0t));
        SparseArray pending = OperationCache.getPending();
        OperationTask move = (OperationTask) pending.valueAt(pending.size() - 1);
        File moved = new File(screen.dir, "c.txt");
        screen.waitFor(() -> moved.length() == 5 && !new File(drive.root, "c.txt").exists() && move.getStatus() == 2);
        assertEquals("gamma", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
    }
}
