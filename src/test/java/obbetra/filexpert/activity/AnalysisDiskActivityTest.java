package obbetra.filexpert.activity;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpertcore.utils.CommonUtils;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.junit.Assert.assertEquals;

/** Disk analysis: the phone storage circle shows what the file system reports as used and free. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisDiskActivityTest {

    @Test
    public void internalStorageShowsUsedAndFreeSpace() {
        // 1000 blocks of 4096 bytes, 250 of them free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        AnalysisDiskActivity activity = Robolectric.buildActivity(AnalysisDiskActivity.class).setup().get();
        assertEquals(CommonUtils.formatFileSize(750 * 4096L, true),
                ((TextView) activity.findViewById(R.id.tv_root_used_size)).getText().toString());
        assertEquals(CommonUtils.formatFileSize(250 * 4096L, true),
                ((TextView) activity.findViewById(R.id.tv_root_over_size)).getText().toString());
    }

    /** The category bars grow to the sizes of videos, documents and archives that the launcher's storage scan stored. */
    @Test
    public void categoryBarsShowTheScannedSizes() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "stuff");
        dir.mkdirs();
        write(new File(dir, "trip.mp4"), 8000);
        write(new File(dir, "report.pdf"), 4000);
        write(new File(dir, "pack.zip"), 2000);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        Robolectric.buildActivity(FileLister.class, launcher).setup();
        final FileExpertSettings scanned = FeApp.getSettings();
        waitFor(() -> scanned.getVideoSize() == 8000 && scanned.getDocSize() == 4000 && scanned.getZipFileSize() == 2000);

        // 40960 bytes used in all: the storage folder, which reports the host disk's space, is moved away
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10, 0, 0);
        File storage = Environment.getExternalStorageDirectory();
        storage.renameTo(new File(storage.getParentFile(), "moved"));
        final AnalysisDiskActivity activity = Robolectric.buildActivity(AnalysisDiskActivity.class).setup().get();
        final int[] bars = { R.id.video_rate, R.id.doc_rate, R.id.rar_rate, R.id.img_rate };
        final long[] sizes = { 8000, 4000, 2000, 0 };
        waitFor(() -> {
            for (int i = 0; i < bars.length; i++) {
                int shown = ReflectionHelpers.getField(activity.findViewById(bars[i]), "progress");
                if (shown != (int) (sizes[i] / (float) activity.totalUsed * activity.maxRate)) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(40960, activity.totalUsed);
    }
}
