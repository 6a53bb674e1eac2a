package obbetra.filexpert.view.home;

import android.Manifest;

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

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.box.BoxFileStoreTest;
import obbetra.filexpert.orm.dao.BoxAc;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two files copied with MainActivity's toolbar between the storage page and a Box account's page, opened
 * from the drawer's row, and pasted with the toolbar's paste, each way; the Box stand-in runs on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBoxTransferTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();
    private final BoxFileStoreTest box = new BoxFileStoreTest();

    @Before
    public void start() throws Exception {
        box.startServer();
        DaoManager.getYandexDao().save(new BoxAc(null, "ben", "tok", "r", 100L, 40L, 0L));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
        box.stopServer();
    }

    private void openBox() {
        screen.openDrawerRow(screen.activity.getString(R.string.boxnet) + " (ben)", 14080);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void localFilesAreCopiedToBox() throws Exception {
        new File(box.root, "a.txt").delete(); // Box's own a.txt, which would clash with the storage's
        File zip = new File(screen.dir, "set.zip");
        screen.select("a.txt", "set.zip");
        screen.toolbar(R.id.a0s);
        openBox();
        screen.toolbar(R.id.a0t);
        screen.waitFor(() -> new File(box.root, "a.txt").length() == 5 && new File(box.root, "set.zip").length() == zip.length());
        assertEquals("alpha", read(new File(box.root, "a.txt")));
        assertEquals(read(zip), read(new File(box.root, "set.zip")));
        screen.waitFor(() -> MainActivityOperationTest.row(screen.list(), "set.zip") != null);
    }

    /** A storage folder pasted on the Box page is made in Box. */
    @Test
    public void localFolderIsCopiedToBox() {
        screen.select("sub");
        screen.toolbar(R.id.a0s);
        openBox();
        screen.toolbar(R.id.a0t);
        screen.waitFor(() -> new File(box.root, "sub").isDirectory());
    }

    @Test
    public void boxFilesAreCopiedToTheStorage() throws Exception {
        Files.write(new File(box.root, "b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        openBox();
        screen.select("a.txt", "b.txt");
        screen.toolbar(R.id.a0s);
        new File(screen.dir, "a.txt").delete(); // the storage's own a.txt, which would clash with Box's
        screen.openStorageTab(14080);
        screen.toolbar(R.id.a0t);
        screen.waitFor(() -> new File(screen.dir, "a.txt").length() == 5 && new File(screen.dir, "b.txt").length() == 4);
        assertEquals("hello", read(new File(screen.dir, "a.txt")));
        assertEquals("beta", read(new File(screen.dir, "b.txt")));
        screen.waitFor(() -> MainActivityOperationTest.row(screen.list(), "b.txt") != null);
    }

    /** A Box file renamed with the action sheet's rename takes the new name in Box. */
    @Test
    public void boxFileIsRenamedFromTheActionSheet() {
        openBox();
        screen.select("a.txt");
        screen.pick(R.string.pz);
        screen.answer("b.txt");
        screen.waitFor(() -> new File(box.root, "b.txt").isFile() && !new File(box.root, "a.txt").exists());
    }

    /** A Box file selected on the account's page and deleted with the toolbar's delete is gone from Box. */
    @Test
    public void boxFileIsDeletedFromTheToolbar() {
        openBox();
        screen.select("a.txt");
        screen.toolbar(R.id.a0r);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        screen.waitFor(() -> !new File(box.root, "a.txt").exists());
    }
}
