package obbetra.filexpert.thumbnail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Thumbnails in the lists: a folder opened in the launcher's lister shows its picture, video and
 * APK rows with their own thumbnails (the picture, a frame of the video, the package's icon) once
 * the list rests.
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
    public void pictureVideoAndApkRowsShowTheirThumbnails() throws Exception {
        File dir = tmp.newFolder("pics");
        File pic = new File(dir, "pic.png");
        FileOutputStream out = new FileOutputStream(pic);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File clip = new File(dir, "clip.mp4");
        clip.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, frame);
        File apk = new File(dir, "game.apk");
        try (InputStream in = getClass().getResourceAsStream("/obbetra/filexpert/dataprovider/clss/game.apk")) {
            Files.copy(in, apk.toPath());
        }
        new File(dir, "notes.txt").createNewFile();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        final FileLister lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();

        for (File f : new File[]{pic, clip, apk}) {
            waitFor(() -> ThumbHelper.getCachedThumb(f.getPath()) != null);
            AbsListView list = ((LegacyPageData<?>) lister.getCurrentPageData()).getContentsListView();
            assertSame(ThumbHelper.getCachedThumb(f.getPath()), ((ImageView) list.findViewWithTag(f.getPath())).getDrawable());
        }
        assertEquals(80, ((BitmapDrawable) ThumbHelper.getCachedThumb(clip.getPath())).getBitmap().getWidth());
    }
}
