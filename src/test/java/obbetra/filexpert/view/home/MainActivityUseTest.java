package obbetra.filexpert.view.home;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import obbetra.filexpert.R;
import obbetra.filexpert.view.operation.dialog.DialogView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity driven as a user drives it on own files: the action sheet's compress,
 * password extract and the recycle bin. The screen is started as MainActivityOperationTest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUseTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        // the test's work in the background (a move reports its end 2 s on) reaches the screen before
        // it closes: an event left on the main looper then would hold up the event bus's later ones
        idle(500);
        screen.stop();
    }

    /** Lets the screen and the service run for the given number of the screen's small steps. */
    private void idle(int steps) {
        int[] ticks = {0};
        screen.waitFor(() -> ++ticks[0] > steps);
    }

    /** Two files selected, the sheet's compress writes one zip that holds both. */
    @Test
    public void compressTwoFilesIntoAZip() {
        screen.select("a.txt");
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        MainActivityOperationTest.row(list, "set.zip").performClick();
        screen.pick(R.string.cy);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.hs)).setText("two");
        MainActivityOperationTest.find(root, DialogView.class).getmPositiveButton().performClick();
        File zip = new File(screen.dir, "two.zip");
        // the archive is read once it is whole: both files in it
        screen.waitFor(() -> "[a.txt, set.zip]".equals(entries(zip))
                && screen.activity.getCurrentPage().getSelectedItems().isEmpty());
    }

    /** The sorted entry names of the zip, or null while it cannot be read. */
    private static String entries(File zip) {
        List<String> names = new ArrayList<>();
        try (ZipFile opened = new ZipFile(zip)) {
            opened.stream().forEach(e -> names.add(e.getName()));
        } catch (IOException e) {
            return null;
        }
        Collections.sort(names);
        return names.toString();
    }

    /** Presses the toolbar's item id. */
    private void toolbar(int id) {
        screen.activity.getToolbar().getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
    }

    /** The selected files deleted from the toolbar to the recycle bin, whose page is then opened from the drawer. */
    private void deleteToTheBin(String... names) {
        sendToTheBin(names);
        openTheBin();
        screen.waitFor(() -> Arrays.stream(names).allMatch(n -> MainActivityOperationTest.row(list(), n) != null));
    }

    /** Selects the named rows and deletes them from the toolbar, the bin's box ticked. */
    private void sendToTheBin(String... names) {
        for (String name : names) {
            screen.waitFor(() -> MainActivityOperationTest.row(list(), name) != null);
            if (screen.activity.getCurrentPage().getSelectedItems().isEmpty()) {
                screen.select(name);
            } else {
                MainActivityOperationTest.row(list(), name).performClick();
            }
        }
        toolbar(R.id.a0r);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View box = dialog.findViewById(R.id.it);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        dialog.findViewById(R.id.in).performClick();
        screen.waitFor(() -> Arrays.stream(names).allMatch(n -> MainActivityOperationTest.inRecycleBin(n)
                && !new File(screen.dir, n).exists()));
    }

    /** The drawer's recycle bin row. */
    private void openTheBin() {
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        View binRow = MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.px));
        binRow.performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 16896);
    }

    /** Two files deleted into the bin leave the storage page's list, though the bin's page opens at once. */
    @Test
    public void filesDeletedToTheBinLeaveTheList() {
        sendToTheBin("a.txt", "set.zip");
        openTheBin();
        // back on the storage page's tab
        TabLayout tabs = MainActivityOperationTest.find(screen.activity.getWindow().getDecorView(), TabLayout.class);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 512
                && MainActivityOperationTest.row(list(), "sub") != null);
        assertTrue(MainActivityOperationTest.row(list(), "a.txt") == null && MainActivityOperationTest.row(list(), "set.zip") == null);
    }

    /** After a Copy on the storage page, the toolbar's delete on the bin's page deletes nothing. */
    @Test
    public void noDeleteWhileAPasteIsPending() {
        sendToTheBin("set.zip");
        screen.select("sub");
        toolbar(R.id.a0s);
        openTheBin();
        screen.waitFor(() -> MainActivityOperationTest.row(list(), "set.zip") != null);
        toolbar(R.id.a0r);
        // a delete's confirmation, if one is asked, is given
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.in) != null) {
            dialog.findViewById(R.id.in).performClick();
        }
        // the time a delete takes to run and take its rows off
        idle(400);
        // the pending paste is cancelled, as the user leaves it
        toolbar(R.id.a0l);
        assertTrue(MainActivityOperationTest.inRecycleBin("set.zip") && new File(screen.dir, "sub/in/x.txt").isFile()
                && new File(screen.dir, "a.txt").isFile());
    }

    /** Files only: the toolbar's delete offers the bin; the file is listed there, restored and gone from the bin. */
    @Test
    public void filesDeletedToTheBinAndRestored() {
        deleteToTheBin("a.txt");
        screen.select("a.txt");
        toolbar(R.id.a11);
        screen.waitFor(() -> new File(screen.dir, "a.txt").length() == 5 && !MainActivityOperationTest.inRecycleBin("a.txt"));
        screen.waitFor(() -> MainActivityOperationTest.row(list(), "a.txt") == null);
    }

    /** The bin's own "empty" removes every file in it, with none selected. */
    @Test
    public void binEmptied() {
        deleteToTheBin("a.txt", "set.zip");
        toolbar(R.id.a0x);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        screen.waitFor(() -> !MainActivityOperationTest.inRecycleBin("a.txt") && !MainActivityOperationTest.inRecycleBin("set.zip"));
    }
}
