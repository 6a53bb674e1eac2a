package obbetra.filexpert.view.activity.photo;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The G3 photo viewer on its VIEW route from another app: the opened image's folder fills the
 * pager at that image, and a swipe moves the counter and the title to the other one.
 */
@RunWith(RobolectricTestRunner.class)
// MediaScanHelper holds the first media provider of the JVM: the test that checks its rows runs first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoViewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File jpg(File dir, String name) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    @Test
    public void viewIntentShowsTheFolderAndASwipeMovesOn() throws Exception {
        File dir = tmp.newFolder("camera");
        File b = jpg(dir, "b.jpg");
        jpg(dir, "c.jpg");
        new File(dir, "list.txt").createNewFile();
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.fw);
        TextView counter = activity.findViewById(R.id.fx);
        Toolbar toolbar = activity.findViewById(R.id.ek);
        assertEquals(2, pager.getAdapter().getCount());
        int shown = pager.getCurrentItem();
        assertEquals((shown + 1) + "/2", counter.getText().toString());
        assertEquals("b.jpg", toolbar.getTitle().toString());

        pager.setCurrentItem(1 - shown);
        assertEquals((2 - shown) + "/2", counter.getText().toString());
        assertEquals("c.jpg", toolbar.getTitle().toString());
    }

    /** Delete in the menu, confirmed in its dialog: the shown file is gone and the other one shows. */
    @Test
    public void deleteRemovesTheShownFileAndShowsTheNext() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File b = jpg(dir, "b.jpg");
        File c = jpg(dir, "c.jpg");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, b.getPath());
        FakeMediaStore store =
                Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.a0r);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.in).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(b.exists());
        assertTrue(c.exists());
        assertEquals(0, store.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_data = ?", new String[]{b.getPath()}, null).getCount());
        ViewPager pager = activity.findViewById(R.id.fw);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.fx)).getText().toString());
        assertEquals("c.jpg", ((Toolbar) activity.findViewById(R.id.ek)).getTitle().toString());
    }

    /** The same delete for a file outside every storage volume: it is gone too, not only its page. */
    @Test
    public void deleteTheShownFileOutsideTheVolumes() throws Exception {
        File dir = tmp.newFolder("elsewhere");
        File b = jpg(dir, "b.jpg");
        jpg(dir, "c.jpg");
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.a0r);
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.in).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(b.exists());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.fw)).getAdapter().getCount());
    }
}
