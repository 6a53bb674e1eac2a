package obbetra.filexpert.process.slave;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.document.DocumentRoot;
import obbetra.filexpert.model.implement.media.image.ImageRootNode;
import obbetra.filexpert.process.SlaveClient;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: SlaveClient starts and binds the :slave service, which indexes every volume into the search table. */
@RunWith(RobolectricTestRunner.class)
public class SlaveServiceTest {

    private List rows(File file) {
        return DaoManager.getLogDao().queryBuilder().where(SearchDao.Properties.path.eq(file.getPath())).list();
    }

    @Test
    public void startWorkIndexesTheVolumeButItsAndroidFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File volume = new File(app.getCacheDir(), "sdcard1");
        File report = new File(volume, "docs/work/report.pdf");
        File hidden = new File(volume, "Android/data/cache.bin");
        assertTrue(report.getParentFile().mkdirs() && report.createNewFile());
        assertTrue(hidden.getParentFile().mkdirs() && hidden.createNewFile());
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sd1", volume, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        startSlave(app);
        for (int i = 0; i < 100 && rows(report).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, rows(report).size());
        assertEquals(1, rows(report.getParentFile()).size());
        assertTrue(rows(hidden).isEmpty());
        assertTrue(rows(hidden.getParentFile()).isEmpty());
    }

    /** The indexed rows carry the MIME type the category searches filter on: documents and images each find their own file. */
    @Test
    public void theScanFeedsTheCategorySearches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File volume = new File(app.getCacheDir(), "sdcard2");
        File plan = new File(volume, "docs/plan.pdf");
        File photo = new File(volume, "DCIM/photo.jpg");
        assertTrue(plan.getParentFile().mkdirs() && plan.createNewFile());
        assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sd2", volume, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        startSlave(app);
        for (int i = 0; i < 100 && (rows(photo).isEmpty() || rows(plan).isEmpty()); i++) {
            Thread.sleep(100);
        }
        List<String> documents = names(new DocumentRoot(9216).listItems(9216, "", volume.getPath()));
        assertTrue(documents.contains("plan.pdf") && !documents.contains("photo.jpg"));
        List<String> images = names(new ImageRootNode(8448).listItems(8448, "", volume.getPath()));
        assertTrue(images.contains("photo.jpg") && !images.contains("plan.pdf"));
    }

    private static List<String> names(List items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(((FileInfo) item).getName());
        }
        return names;
    }

    private static void startSlave(Context app) {
        SlaveService service = Robolectric.buildService(SlaveService.class).create().get();
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SlaveService.class), service.onBind(new Intent(app, SlaveService.class)));
        SlaveClient.startSlave(app);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
