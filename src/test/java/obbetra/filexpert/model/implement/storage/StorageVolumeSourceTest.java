package obbetra.filexpert.model.implement.storage;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.storage.VolumeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the drawer's storage group lists internal storage, SD cards and USB drives. */
@RunWith(RobolectricTestRunner.class)
public class StorageVolumeSourceTest {

    private File addVolume(String id, String description, boolean emulated, String state) {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), id);
        dir.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(id, dir, description, Process.myUserHandle(), state)
                        .setIsEmulated(emulated).setIsRemovable(!emulated).build());
        return dir;
    }

    @Test
    public void volumesAreNumberedAndTitledByKind() {
        File internal = addVolume("emulated", "Internal storage", true, Environment.MEDIA_MOUNTED);
        addVolume("gone", "SD card", false, Environment.MEDIA_REMOVED);
        File usb = addVolume("usb1", "USB drive", false, Environment.MEDIA_MOUNTED);
        File sd = addVolume("sd1", "SD card", false, Environment.MEDIA_MOUNTED);

        List<AccountInfo> items = new StorageVolumeSource().getItems();

        assertEquals(3, items.size());
        int[] titles = {R.string.g3, R.string.a7d, R.string.fy};
        File[] dirs = {internal, usb, sd};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], items.get(i).getTitleRes());
            assertEquals(512, items.get(i).getType());
            assertEquals(i, items.get(i).getIndex());
            assertEquals(dirs[i].getPath(), items.get(i).getPath());
        }
        assertEquals("usb1", items.get(1).getName());
        // the SD card after the USB drive carries no drive name
        assertNull(items.get(2).getName());
        assertEquals(sd.getPath(), VolumeManager.getInstance().getExternalPath());
        assertEquals(usb.getPath(), VolumeManager.getInstance().getCachedUsbRootPath());
    }
}
