package obbetra.filexpert.view.home;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.detail.DetailActivity;
import obbetra.filexpert.view.operation.dialog.DialogView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's own routes: a list row entered and the back key, a drawer item opening its
 * page, the details page and labels from the action menu. The screen is set up as in
 * MainActivityActionsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNavigationTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest() {
        @Override
        void addFiles() throws IOException {
            Files.write(new File(dir, "docs/memo.txt").toPath(), new byte[] {1});
            Files.write(new File(dir, "tool.apk").toPath(), new byte[] {1});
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

    private String currentPath() {
        HomeFragment page = screen.activity.getCurrentPage();
        return page.getAdapter() == null || page.getAdapter().getCurrentFolder() == null ? null
                : page.getAdapter().getCurrentFolder().getPath3();
    }

    /** The row titled name of the list, once it is shown, scrolling down to it. */
    private View row(RecyclerView list, int titleId, String name) {
        View[] found = new View[1];
        screen.waitFor(() -> list.getAdapter() != null
                && (found[0] = MainActivityActionsTest.scrollTo(list, titleId, name)) != null);
        return found[0];
    }

    /** The current page's list. */
    private RecyclerView list() {
        return MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
    }

    @Test
    public void enterFolderAndBackGoesUp() {
        row(list(), R.id.gs, "docs").performClick();
        String docs = new File(screen.dir, "docs").getPath();
        screen.waitFor(() -> docs.equals(currentPath()));
        back();
        screen.waitFor(() -> screen.dir.getPath().equals(currentPath()));
        // at the storage's root the first press only warns, the second closes the screen
        back();
        assertFalse(screen.activity.isFinishing());
        back();
        assertTrue(screen.activity.isFinishing());
    }

    private void back() {
        screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void drawerVideosListsTheVideoFolders() throws IOException {
        File clip = new File(screen.dir, "movies/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        ContentValues row = new ContentValues();
        row.put("_data", clip.getPath());
        row.put("_display_name", "clip.mp4");
        row.put("_size", 3);
        row.put("mime_type", "video/mp4");
        Robolectric.setupContentProvider(FakeMediaStore.class, "media").insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        row(drawer, R.id.ki, screen.activity.getString(R.string.yg)).performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 8960);
        row(list(), R.id.gs, "movies").performClick();
        row(list(), R.id.gs, "clip.mp4");
    }

    @Test
    public void drawerRecentFilesListsTheNewPhotoUnderToday() throws IOException {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        row(drawer, R.id.ki, screen.activity.getString(R.string.n9)).performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 18432);
        // both show as the page opens: the header of today's files, and the photo under it
        screen.waitFor(() -> MainActivityActionsTest.row(list(), R.id.p8, screen.activity.getString(R.string.ng)) != null
                && MainActivityActionsTest.row(list(), R.id.gs, "photo.jpg") != null);
    }

    /** All the texts shown under v, one a line. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void detailsShowNameAndSize() {
        screen.act("a.txt", R.string.em);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        View root = page.getWindow().getDecorView();
        screen.waitFor(() -> texts(root).contains("(5 bytes)"));
        assertTrue(texts(root), texts(root).contains("a.txt"));
    }

    /** The label dialog's view now shown. */
    private static View dialog() {
        return MainActivityOperationTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DialogView.class);
    }

    /** The view under root showing text. */
    private static View labelled(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = labelled(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A package file with no package in it, opened, then its details from the recent files page. */
    @Test
    public void detailsOfARecentPackageFileShowItsName() {
        row(list(), R.id.gs, "tool.apk").performClick();
        // the click opens the file 200 ms on, then records it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        UiEvents.addFragment(16640, 0, R.string.pn);
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 16640);
        screen.act("tool.apk", R.string.em);
        Intent details;
        while (!DetailActivity.class.getName().equals(
                (details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getComponent().getClassName())) {
            // the file's own opening went first
        }
        View root = Robolectric.buildActivity(DetailActivity.class, details).setup().get().getWindow().getDecorView();
        assertTrue(texts(root), texts(root).contains("tool.apk"));
        // the row tapped again ends the selection, as the user leaves it
        MainActivityActionsTest.row(list(), R.id.gs, "tool.apk").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void labelledFileIsListedUnderItsLabel() {
        label("a.txt", "work");
        row(list(), R.id.gs, "a.txt");
    }

    /** A search in a labelled folder, opened from its label, lists the folder's file. */
    @Test
    public void searchInALabelledFolderListsItsFile() {
        label("docs", "papers");
        row(list(), R.id.gs, "docs").performClick();
        String docs = new File(screen.dir, "docs").getPath();
        // the slave service's scan, started with the screen, indexes the storage
        screen.waitFor(() -> docs.equals(currentPath()) && !DaoManager.getLogDao().createQueryBuilder()
                .where(SearchDao.Properties.name.eq("memo.txt")).list().isEmpty());
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0w));
        screen.activity.getSearchView().setQuery("mem", true);
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 768);
        row(list(), R.id.gs, "memo.txt");
    }

    /** Labels the named row with a new label of that name, and opens the label's page. */
    private void label(String name, String label) {
        screen.act(name, R.string.lc);
        // a new label, then picked for the file
        labelled(dialog(), screen.activity.getString(R.string.dv)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog().findViewById(R.id.id)).setText(label);
        ((DialogView) dialog()).getmPositiveButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView labels = (RecyclerView) dialog().findViewById(R.id.en);
        row(labels, R.id.g8, label).performClick();
        ((DialogView) dialog()).getmPositiveButton().performClick();
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        row(drawer, R.id.ki, screen.activity.getString(R.string.lc)).performClick();
        String root = "/" + screen.activity.getString(R.string.lc);
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 17152 && currentPath() != null);
        // the page opens where it was last left, maybe in a label: back goes up to the labels
        if (!root.equals(currentPath())) {
            back();
            screen.waitFor(() -> root.equals(currentPath()));
        }
        row(list(), R.id.gs, label).performClick();
    }

    /** The toolbar's more menu: its sort row turns the sheet into the sort list, under its title. */
    @Test
    public void moreMenuSortRowShowsTheTitledSortList() {
        row(list(), R.id.gs, "docs");
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0p));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.gl);
        row(rows, R.id.h9, screen.activity.getString(R.string.sa)).findViewById(R.id.h8).performClick();
        row(rows, R.id.h9, screen.activity.getString(R.string.sc));
        ViewGroup sheet = (ViewGroup) rows.getParent();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChildAt(i).getId() == R.id.gj) {
                assertEquals(View.VISIBLE, sheet.getChildAt(i).getVisibility());
                assertEquals(screen.activity.getString(R.string.sa), ((TextView) sheet.getChildAt(i)).getText().toString());
            }
        }
    }

    /** A label tapped a second time is unpicked: OK then labels nothing and the dialog stays. */
    @Test
    public void labelTappedTwiceIsNotApplied() {
        screen.act("a.txt", R.string.lc);
        labelled(dialog(), screen.activity.getString(R.string.dv)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog().findViewById(R.id.id)).setText("home");
        ((DialogView) dialog()).getmPositiveButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView labels = (RecyclerView) dialog().findViewById(R.id.en);
        row(labels, R.id.g8, "home").performClick();
        row(labels, R.id.g8, "home").performClick();
        ((DialogView) dialog()).getmPositiveButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
