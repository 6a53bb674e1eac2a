package obbetra.filexpert.pagertab.pagedata.picture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.oblerix.android.simpletouchimageview.ImageViewTouch;
import com.oblerix.android.simpletouchimageview.gif.GifImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lister's image viewer opened by a VIEW intent on one image: the folder's images fill the pager
 * with the opened one current, and a confirmed delete removes the file and its page; from a
 * picture list, the file:// URIs it sends open at the tapped image, which rotate turns upright.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File png(File dir, String name) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    @Test
    public void viewIntentOpensTheFolderAtTheImageAndDeleteRemovesIt() throws Exception {
        File dir = tmp.newFolder("pics");
        png(dir, "a.png");
        File b = png(dir, "b.png");
        png(dir, "c.png");
        new File(dir, "notes.txt").createNewFile();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(b))
                .setClass(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class);
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.png", activity.getTitle().toString());
        assertEquals("2/3", activity.getSupportActionBar().getSubtitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_imageview_delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(b.exists());
        pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("c.png", activity.getTitle().toString());
    }

    @Test
    public void pictureListExtrasOpenAtTheTappedImage() throws Exception {
        File dir = tmp.newFolder("list");
        File a = png(dir, "a.png");
        File b = png(dir, "b.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra("com.nostra13.universalimageloader.IMAGES",
                        new String[] { "file://" + a.getPath(), "file://" + b.getPath() })
                .putExtra("com.nostra13.universalimageloader.IMAGE_POSITION", 1);
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.png", activity.getTitle().toString());
        ImageViewTouch page = pager.findViewById(1);
        assertEquals(8, page.imageData.getBitmap().getWidth());

        shadowOf(activity).clickMenuItem(R.id.menu_imageview_roate);
        page = pager.findViewById(1);
        assertEquals(6, page.imageData.getBitmap().getWidth());
        assertEquals(8, page.imageData.getBitmap().getHeight());
    }

    /** A still image in a folder whose name holds ".gif" is shown, and rotated, as a still image. */
    @Test
    public void stillImageInAGifNamedFolderIsShownAndRotated() throws Exception {
        File a = png(tmp.newFolder("clips.gifs"), "a.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra("com.nostra13.universalimageloader.IMAGES", new String[] { "file://" + a.getPath() });
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        ImageViewTouch page = pager.findViewById(0);
        assertEquals(8, page.imageData.getBitmap().getWidth());

        shadowOf(activity).clickMenuItem(R.id.menu_imageview_roate);
        page = pager.findViewById(0);
        assertEquals(6, page.imageData.getBitmap().getWidth());
    }

    /** A damaged GIF shows no frames, and its page leaves no thread running. */
    @Test
    public void damagedGifLeavesNoThreadRunning() throws Exception {
        File gif = tmp.newFile("broken.gif");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra("com.nostra13.universalimageloader.IMAGES", new String[] { "file://" + gif.getPath() });
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(10000) instanceof GifImageView);

        Thread.sleep(300);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.getClassName().equals(GifImageView.class.getName()));
            }
        }
    }
}
