package obbetra.filexpert.view.home;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.view.activity.safebox.SafeBoxDisclaimerActivity;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivity;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivityTest;
import obbetra.filexpert.view.activity.safebox.SecurityEmailActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The safe box as a new user meets it on MainActivity: two files picked for the box, the box set up on
 * the way (disclaimer, pattern, e-mail), the files moved in, the box opened again from the drawer and the files
 * moved out. The screen is started as MainActivityActionsTest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySafeBoxTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest() {
        @Override
        void addFiles() throws IOException {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "b.txt"))) {
                out.write("beta".getBytes("UTF-8"));
            }
        }
    };

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    private RecyclerView list() {
        return MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
    }

    /** Long-presses the first named row and taps the second, as the user selects two. */
    private void selectBoth(String first, String second) {
        RecyclerView list = list();
        screen.waitFor(() -> MainActivityActionsTest.scrollTo(list, R.id.gs, first) != null
                && MainActivityActionsTest.scrollTo(list, R.id.gs, second) != null);
        MainActivityActionsTest.row(list, R.id.gs, first).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivityActionsTest.scrollTo(list, R.id.gs, second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void moveIntoTheBox() {
        screen.activity.getMenuHelper().showBottomSheet(screen.activity);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sheet = MainActivityOperationTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        MainActivityActionsTest.scrollTo(sheet, R.id.sz, screen.activity.getString(R.string.me))
                .findViewById(R.id.sx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoFilesMovedIntoANewBoxAndOutAgain() throws IOException {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        selectBoth("a.txt", "b.txt");
        moveIntoTheBox();
        // no box yet: the disclaimer, the pattern drawn twice and the recovery e-mail
        SafeBoxDisclaimerActivity disclaimer = Robolectric.buildActivity(SafeBoxDisclaimerActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        disclaimer.findViewById(R.id.uf).performClick();
        disclaimer.findViewById(R.id.ue).performClick();
        SafeBoxLockActivity lock = Robolectric.buildActivity(SafeBoxLockActivity.class,
                shadowOf(disclaimer).getNextStartedActivity()).setup().get();
        SafeBoxLockActivityTest.draw(lock, 0, 1, 2, 5);
        SafeBoxLockActivityTest.draw(lock, 0, 1, 2, 5);
        SecurityEmailActivity email = Robolectric.buildActivity(SecurityEmailActivity.class,
                shadowOf(lock).getNextStartedActivity()).setup().get();
        ((EditText) email.findViewById(R.id.g1)).setText("ann@example.com");
        email.findViewById(R.id.fz).performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 17408);

        // back on the storage page, which still lists and holds the two files, the action moves them in
        screen.activity.getViewPager().setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedItems().size() == 2
                && MainActivityActionsTest.scrollTo(list(), R.id.gs, "b.txt") != null);
        moveIntoTheBox();
        screen.waitFor(() -> new CachedFile("/").listChildren(true).size() == 2
                && !new File(screen.dir, "a.txt").exists() && !new File(screen.dir, "b.txt").exists());

        // the drawer's box row, unlocked with the pattern, lists them
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.qg)).performClick();
        screen.waitFor(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        SafeBoxLockActivity unlock = Robolectric.buildActivity(SafeBoxLockActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        SafeBoxLockActivityTest.draw(unlock, 0, 1, 2, 5);
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 17408);
        selectBoth("a.txt", "b.txt");

        // cut there and pasted on the storage page, they come out decrypted
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0y));
        screen.activity.getViewPager().setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0t));
        screen.waitFor(() -> new File(screen.dir, "b.txt").length() == 4 && new CachedFile("/").listChildren(true).isEmpty());
        assertEquals("alpha", new String(Files.readAllBytes(new File(screen.dir, "a.txt").toPath()), "UTF-8"));
    }

    /** A file moved into a set-up box opens from its row there, showing its own text. */
    @Test
    public void aFileInTheBoxOpensFromItsRow() throws IOException {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        SafeBoxDatabase.getInstance().saveBoxPath("[(0&0), (0&1), (0&2), (1&2)]");
        SafeBoxDatabase.getInstance().saveEmailPath("ann@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.act("a.txt", R.string.me);
        screen.waitFor(() -> new CachedFile("/").listChildren(true).size() == 1 && !new File(screen.dir, "a.txt").exists());
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.qg)).performClick();
        screen.waitFor(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        SafeBoxLockActivityTest.draw(Robolectric.buildActivity(SafeBoxLockActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get(), 0, 1, 2, 5);
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 17408
                && MainActivityActionsTest.scrollTo(list(), R.id.gs, "a.txt") != null);

        MainActivityActionsTest.row(list(), R.id.gs, "a.txt").performClick();
        screen.waitFor(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals("alpha", new String(screen.activity.getContentResolver().openInputStream(viewer.getData()).readAllBytes(), "UTF-8"));
    }
}
