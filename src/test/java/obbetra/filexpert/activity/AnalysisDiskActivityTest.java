package obbetra.filexpert.activity;

import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import obbetra.filexpert.R;
import obbetra.filexpertcore.utils.CommonUtils;

import static org.junit.Assert.assertEquals;

/** Disk analysis (#72): the phone storage circle shows what the file system reports as used and free. */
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
}
