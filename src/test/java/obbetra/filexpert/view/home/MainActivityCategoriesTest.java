package obbetra.filexpert.view.home;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's drawer categories over the media store and the start-up scan. A class of its own: the
 * file models keep the context of the first screen of the process, whose media store a later
 * test's store does not replace. The screen is set up as in MainActivityActionsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCategoriesTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest();

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    /** The row titled name of the list, once it is shown, scrolling down to it. */
    private View row(RecyclerView list, int titleId, String name) {
        View[] found = new View[1];
        screen.waitFor(() -> list.getAdapter() != null
                && (found[0] = MainActivityActionsTest.scrollTo(list, titleId, name)) != null);
        return found[0];
    }

    private RecyclerView list() {
        return MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
    }

    /** The media store's row for the file, of the given type, in its folder's bucket. */
    private static void mediaRow(FakeMediaStore media, File file, String mime) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        row.put("mime_type", mime);
        row.put("bucket_id", file.getParent().hashCode());
        row.put("bucket_display_name", file.getParentFile().getName());
        media.insert(MediaStore.Files.getContentUri("external"), row);
    }

    /** Opens the drawer's category titled titleId, then its folder folderName, which lists fileName. */
    private void openCategory(int titleId, int mode, String folderName, String fileName) {
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        row(drawer, R.id.ki, screen.activity.getString(titleId)).performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == mode);
        row(list(), R.id.gs, folderName).performClick();
        // the folder opens once the page's pending loads have run on its clock
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        row(list(), R.id.gs, fileName);
    }

    /** Pictures by album, all music, documents (from the start-up scan) from the drawer. */
    @Test
    public void drawerCategoriesListTheirFiles() throws IOException {
        File photo = new File(screen.dir, "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2});
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        mediaRow(media, photo, "image/jpeg");
        mediaRow(media, new File(screen.dir, "bell.mp3"), "audio/mpeg");
        openCategory(R.string.ks, 8448, "DCIM", "photo.jpg");
        // each file's row shows its size
        assertTrue(MainActivityNavigationTest.texts(row(list(), R.id.gs, "photo.jpg")).contains("2 Bytes"));
        openCategory(R.string.mf, 8704, screen.activity.getString(R.string.mh), "bell.mp3");
        assertTrue(MainActivityNavigationTest.texts(row(list(), R.id.gs, "bell.mp3")).contains("4 Bytes"));
        screen.waitFor(() -> !DaoManager.getLogDao().createQueryBuilder()
                .where(SearchDao.Properties.name.eq("a.txt")).list().isEmpty());
        openCategory(R.string.f5, 9216, screen.activity.getString(R.string.bb), "a.txt");
    }
}
