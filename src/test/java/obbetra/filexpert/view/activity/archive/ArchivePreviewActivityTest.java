package obbetra.filexpert.view.activity.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.view.home.MainActivity;

/**
 * A VIEW of an archive from another app is handed to MainActivity as a path to open (action 2) or
 * to extract (action 3).
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivePreviewActivityTest {

    @Test
    public void viewIntentForwardsTheDecodedArchivePathToMainActivity() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/my%20files.zip"));
        ArchivePreviewActivity activity = Robolectric.buildActivity(ArchivePreviewActivity.class, view).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/Download/my files.zip", next.getStringExtra("new_intent_path"));
        assertEquals(2, next.getIntExtra("new_intent_action", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extractActivityPrefersTheNamedExtraAndAsksForExtraction() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/other.zip"))
                .putExtra("archive_file_name", "/sdcard/a.rar");
        ArchiveExtractActivity activity = Robolectric.buildActivity(ArchiveExtractActivity.class, view).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("/sdcard/a.rar", next.getStringExtra("new_intent_path"));
        assertEquals(3, next.getIntExtra("new_intent_action", 0));
    }
}
