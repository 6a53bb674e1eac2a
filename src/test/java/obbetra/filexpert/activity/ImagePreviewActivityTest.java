package obbetra.filexpert.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.oblerix.android.simpletouchimageview.ImageViewTouch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The MainClassActivity image preview opened with the image list of its extras: it shows the first image, and a
 * swipe moves the counter and the title to the second.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String png(File dir, String name) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return "file://" + f.getPath();
    }

    @Test
    public void extrasShowTheFirstImageAndASwipeTheSecond() throws Exception {
        File dir = tmp.newFolder("pictures");
        String[] images = {png(dir, "a.png"), png(dir, "b.png")};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("com.nostra13.universalimageloader.IMAGES", images)
                .putExtra("com.nostra13.universalimageloader.IMAGE_POSITION", 0)
                .putExtra("is_from_fe", true);
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        Toolbar toolbar = activity.findViewById(R.id.top_toolbar);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", toolbar.getTitle().toString());
        assertEquals("a.png", activity.getTitle().toString());
        ImageViewTouch first = pager.findViewById(0);
        assertNotNull(first.getDrawable());

        pager.setCurrentItem(1);
        assertEquals("2/2", toolbar.getTitle().toString());
        assertEquals("b.png", activity.getTitle().toString());
        ImageViewTouch second = pager.findViewById(1);
        assertNotNull(second.getDrawable());
    }

    /** Delete in the bottom bar, confirmed: the shown file is gone and the pager shows the other image. */
    @Test
    public void deleteRemovesTheShownImageAndShowsTheOther() throws Exception {
        File dir = tmp.newFolder("pictures");
        String[] images = {png(dir, "a.png"), png(dir, "b.png")};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("com.nostra13.universalimageloader.IMAGES", images)
                .putExtra("is_from_fe", true);
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();

        activity.findViewById(R.id.menu_delete_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 500 && pager.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertFalse(new File(dir, "a.png").exists());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("1/1", ((Toolbar) activity.findViewById(R.id.top_toolbar)).getTitle().toString());
        assertEquals("b.png", activity.getTitle().toString());
    }
}
