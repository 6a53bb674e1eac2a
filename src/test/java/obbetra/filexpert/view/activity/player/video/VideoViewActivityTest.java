package obbetra.filexpert.view.activity.player.video;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.player.proxy.ProxyService;
import obbetra.filexpert.view.activity.player.util.MediaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video player on its VIEW route: the opened clip's folder becomes the playlist with that
 * clip current and titled, it plays once its surface is up, and the skip control moves to the
 * other clip.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void viewIntentPlaysTheClipAndSkipsToTheNextInItsFolder() throws Exception {
        File dir = tmp.newFolder("movies");
        File b = new File(dir, "b.mp4");
        b.createNewFile();
        new File(dir, "c.mp4").createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.getPath()), new ShadowMediaPlayer.MediaInfo(95000, 0));
        new File(dir, "readme.txt").createNewFile();
        VideoViewActivity activity = open(b);

        TextView title = activity.findViewById(R.id.zk);
        assertEquals(b.getPath(), VideoPlaylist.getCurrent().getPath3());
        assertEquals("b.mp4", title.getText().toString());

        surfaceUpAndWaitFor(activity, R.id.zu, MediaUtils.formatDuration(95000));

        activity.findViewById(R.id.zr).performClick();
        assertEquals("c.mp4", title.getText().toString());
    }

    /** A volume key during playback leaves the playlist alone, so skip still moves on. */
    @Test
    public void volumeKeyKeepsThePlaylist() throws Exception {
        File dir = tmp.newFolder("movies");
        File b = new File(dir, "b.mp4");
        b.createNewFile();
        new File(dir, "c.mp4").createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.getPath()), new ShadowMediaPlayer.MediaInfo(95000, 0));
        VideoViewActivity activity = open(b);
        surfaceUpAndWaitFor(activity, R.id.zu, MediaUtils.formatDuration(95000));

        View window = activity.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.findViewById(R.id.zr).performClick();
        assertEquals("c.mp4", ((TextView) activity.findViewById(R.id.zk)).getText().toString());
    }

    private VideoViewActivity open(File clip) {
        Application app = RuntimeEnvironment.getApplication();
        Intent proxy = new Intent().putExtra("proxy_service_service", "video_netdisc_service");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProxyService.class),
                Robolectric.buildService(ProxyService.class, proxy).create().get().onBind(proxy));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4")
                .setClass(app, VideoViewActivity.class);
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    /** The window's surface comes up (playback starts); then waits for the text view to show text. */
    private static void surfaceUpAndWaitFor(VideoViewActivity activity, int id, String text) throws Exception {
        SurfaceView surface = activity.findViewById(R.id.zx);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        waitFor(activity.findViewById(id), text);
    }

    private static void waitFor(TextView view, String text) throws Exception {
        for (int i = 0; i < 200 && !text.equals(view.getText().toString()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(text, view.getText().toString());
    }

    /** The play button pauses and resumes; the seek bar, let go at its middle, moves playback there. */
    @Test
    public void playButtonPausesAndTheSeekBarMovesThePlayback() throws Exception {
        File b = new File(tmp.newFolder("movies"), "b.mp4");
        b.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.getPath()), new ShadowMediaPlayer.MediaInfo(95000, 0));
        VideoViewActivity activity = open(b);
        surfaceUpAndWaitFor(activity, R.id.zu, MediaUtils.formatDuration(95000));
        ImageView play = activity.findViewById(R.id.zq);

        play.performClick();
        assertEquals(R.drawable.q3, shadowOf(play.getDrawable()).getCreatedFromResId());
        SeekBar bar = activity.findViewById(R.id.zt);
        bar.setProgress(bar.getMax() / 2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        play.performClick();
        assertEquals(R.drawable.q4, shadowOf(play.getDrawable()).getCreatedFromResId());
        waitFor(activity.findViewById(R.id.zs), MediaUtils.formatDuration(95000 / 2));
    }

    /** A surface view whose holder has a surface, as on a device (Robolectric's has none). */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The window button hands the clip to the floating window; its back button reopens the screen. */
    @Test
    @Config(shadows = SurfaceViewWithSurface.class)
    public void windowButtonMovesTheClipToTheFloatingWindow() throws Exception {
        File dir = tmp.newFolder("movies");
        File b = new File(dir, "b.mp4");
        b.createNewFile();
        Application app = RuntimeEnvironment.getApplication();
        VideoViewActivity activity = open(b);

        activity.findViewById(R.id.zv).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        while (!VideoWindowService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService(); // the proxy comes first
        }
        Robolectric.buildService(VideoWindowService.class, started).create().startCommand(0, 1);
        assertTrue(VideoWindowHelper.isShown());
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        View popup = views.get(views.size() - 1);
        assertEquals(b.getPath(), VideoPlaylist.getCurrent().getPath3());

        popup.findViewById(R.id.a06).performClick();
        assertFalse(VideoWindowHelper.isShown());
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(reopened.getBooleanExtra("video_window_play", false));
    }
}
