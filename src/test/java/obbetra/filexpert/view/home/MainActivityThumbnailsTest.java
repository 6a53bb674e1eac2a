package obbetra.filexpert.view.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;

/**
 * Thumbnails in MainActivity's folder list: once a folder is entered, its video row shows a
 * frame of the video and its APK row the package's icon in place of the type icon.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityThumbnailsTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest();

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    /**
     * The image of the named row once its thumbnail has come in: the row's type circle is hidden
     * and the thumbnail (detailed rows) or the icon view (compact rows) shows it.
     */
    private ImageView thumbnail(RecyclerView list, String name) {
        View[] row = new View[1];
        screen.waitFor(() -> (row[0] = MainActivityActionsTest.scrollTo(list, R.id.gs, name)) != null
                && row[0].findViewById(R.id.fb).getVisibility() == View.GONE);
        ImageView icon = row[0].findViewById(R.id.ns);
        return icon != null && icon.getVisibility() == View.VISIBLE ? icon : (ImageView) row[0].findViewById(R.id.et);
    }

    @Test
    public void videoAndApkRowsShowTheirThumbnails() throws IOException {
        File docs = new File(screen.dir, "docs");
        File clip = new File(docs, "clip.mp4");
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        try (InputStream in = getClass().getResourceAsStream("/obbetra/filexpert/dataprovider/clss/game.apk")) {
            Files.copy(in, new File(docs, "game.apk").toPath());
        }
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        screen.waitFor(() -> list.getAdapter() != null && MainActivityActionsTest.scrollTo(list, R.id.gs, "docs") != null);
        MainActivityActionsTest.row(list, R.id.gs, "docs").performClick();

        Bitmap frame = ((BitmapDrawable) thumbnail(list, "clip.mp4").getDrawable()).getBitmap();
        assertEquals(80, frame.getWidth());
        assertEquals(60, frame.getHeight());
        thumbnail(list, "game.apk");
    }
}
