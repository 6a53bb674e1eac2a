package obbetra.filexpert.view.home;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * The G3 main screen driven as a user drives it on own files: the action sheet's compress,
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
        screen.stop();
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
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        View binRow = MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.px));
        binRow.performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 16896
                && Arrays.stream(names).allMatch(n -> MainActivityOperationTest.row(list(), n) != null));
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
