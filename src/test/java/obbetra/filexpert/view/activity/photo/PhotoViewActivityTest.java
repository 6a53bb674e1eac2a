package obbetra.filexpert.view.activity.photo;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.model.implement.b.recent.RecentFile;
import obbetra.filexpert.view.activity.detail.DetailActivity;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MainActivity photo viewer on its VIEW route from another app: the opened image's folder fills the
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
        // recorded for the recent page, with the time it sorts by
        assertTrue(new RecentFile(activity, b.getPath()).getProperties("click_time").getLong("click_time") > 0);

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

    private PhotoViewActivity openAndPick(File image, int row) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(image), "image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.a0z);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Share in the bottom menu, with two apps to choose from: the one tapped gets a SEND of the image's bytes. */
    @Test
    public void shareSendsTheShownImageToTheChosenApp() throws Exception {
        File b = jpg(tmp.newFolder("camera"), "b.jpg");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        for (ComponentName app : new ComponentName[]{new ComponentName("org.example.mail", "org.example.mail.Compose"), new ComponentName("org.example.chat", "org.example.chat.Send")}) {
            pm.addActivityIfNotPresent(app);
            pm.addIntentFilterForActivity(app, filter);
            pm.addActivityIcon(app, new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        }
        PhotoViewActivity activity = openAndPick(b, R.id.tc);

        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.gl);
        apps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 480, 800);
        assertTrue(apps.getChildCount() >= 2);
        apps.getChildAt(0).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getComponent() != null);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertArrayEquals(Files.readAllBytes(b.toPath()), in.readAllBytes());
    }

    /** Details in the bottom menu open the details page on the shown image: its name and size. */
    @Test
    public void detailsShowTheShownImage() throws Exception {
        File b = jpg(tmp.newFolder("camera"), "b.jpg");
        openAndPick(b, R.id.t7);

        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        View root = page.getWindow().getDecorView();
        for (int i = 0; i < 200 && !texts(root).contains("(" + b.length() + " bytes)"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(texts(root), texts(root).contains("(" + b.length() + " bytes)"));
        assertTrue(texts(root).contains("b.jpg"));
    }

    /** A double tap on the shown photo zooms it to twice its fitted size; a single tap toggles the bars. */
    @Test
    public void doubleTapZoomsAndATapTogglesTheBars() throws Exception {
        File b = jpg(tmp.newFolder("camera"), "b.jpg");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        ImageView page = (ImageView) ((ViewPager) activity.findViewById(R.id.fw)).getChildAt(0);
        float fitted = scale(page);
        assertTrue(fitted > 0);

        tap(page, 0);
        tap(page, 150);
        assertEquals(2 * fitted, scale(page), 0.001);
        View toolbar = activity.findViewById(R.id.ek);
        int bars = toolbar.getVisibility();
        tap(page, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(bars == View.VISIBLE ? View.GONE : View.VISIBLE, toolbar.getVisibility());
    }

    private static void tap(View v, long at) {
        long t = SystemClock.uptimeMillis() + at;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    private static float scale(ImageView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static String texts(View v) {
        StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }
}
