package obbetra.filexpert.view.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;

/**
 * The G3 photo viewer on its VIEW route from another app: the opened image's folder fills the
 * pager at that image, and a swipe moves the counter and the title to the other one.
 */
@RunWith(RobolectricTestRunner.class)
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
}
