package obbetra.filexpert.thumbnail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Thumbnails in the lists: a folder opened in the launcher's lister shows its picture's row with
 * the picture's own thumbnail once the list rests.
 */
@RunWith(RobolectricTestRunner.class)
public class ListThumbnailsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPictureRowShowsItsThumbnail() throws Exception {
        File dir = tmp.newFolder("pics");
        final File pic = new File(dir, "pic.png");
        FileOutputStream out = new FileOutputStream(pic);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        new File(dir, "notes.txt").createNewFile();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        final FileLister lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();

        waitFor(() -> ThumbHelper.getCachedThumb(pic.getPath()) != null);
        Drawable thumb = ThumbHelper.getCachedThumb(pic.getPath());
        ImageView row = (ImageView) ((LegacyPageData<?>) lister.getCurrentPageData()).getContentsListView()
                .findViewWithTag(pic.getPath());
        assertSame(thumb, row.getDrawable());
    }
}
