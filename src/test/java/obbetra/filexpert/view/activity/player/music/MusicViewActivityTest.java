package obbetra.filexpert.view.activity.player.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.player.proxy.ProxyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music player on its VIEW route from another app: the track's folder becomes the playlist,
 * the screen lists it and binds the play service, which plays the opened track; pause stops it
 * and next plays the other track.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicViewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /** The screen binds the play service, which binds the streaming proxy. */
    private static MusicPlayService bindServices(Application app) {
        Intent proxy = new Intent().putExtra("proxy_service_service", "music_netdisc_service");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProxyService.class),
                Robolectric.buildService(ProxyService.class, proxy).create().get().onBind(proxy));
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                service.onBind(new Intent()));
        return service;
    }

    @Test
    public void viewIntentListsTheFolderAndPlaysTheTrack() throws Exception {
        File dir = tmp.newFolder("music");
        File a = new File(dir, "a.mp3");
        File b = new File(dir, "b.mp3");
        a.createNewFile();
        b.createNewFile();
        new File(dir, "cover.txt").createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        Application app = RuntimeEnvironment.getApplication();
        final MusicPlayService service = bindServices(app);

        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "audio/mpeg")
                .setClass(app, MusicViewActivity.class);
        MusicViewActivity activity = Robolectric.buildActivity(MusicViewActivity.class, intent).setup().get();

        final ListView list = activity.findViewById(R.id.r7);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return service.isPlaying();
            }
        });
        assertEquals(b.getPath(), MusicPlayerHelper.getCurrentMusic().getPath3());
        assertEquals(200000, service.getDuration());

        activity.findViewById(R.id.rc).performClick();
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.rd).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return service.isPlaying();
            }
        });
        assertEquals(a.getPath(), MusicPlayerHelper.getCurrentMusic().getPath3());
        assertEquals(180000, service.getDuration());
    }

    /** Remove in a row's menu drops that track from the playlist, not from the disk; play goes on. */
    @Test
    public void rowMenuRemovesTheTrackFromThePlaylist() throws Exception {
        File dir = tmp.newFolder("music");
        File a = new File(dir, "a.mp3");
        File b = new File(dir, "b.mp3");
        a.createNewFile();
        b.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        Application app = RuntimeEnvironment.getApplication();
        final MusicPlayService service = bindServices(app);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "audio/mpeg")
                .setClass(app, MusicViewActivity.class);
        MusicViewActivity activity = Robolectric.buildActivity(MusicViewActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.r7);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && service.isPlaying();
            }
        });

        int row = ((FileInfo) list.getAdapter().getItem(0)).getPath3().equals(a.getPath()) ? 0 : 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.r4).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.qp);
        menu.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, MusicPlayerHelper.getPlaylist().size());
        assertEquals(b.getPath(), MusicPlayerHelper.getCurrentMusic().getPath3());
        assertTrue(a.exists());
        assertTrue(service.isPlaying());
    }

    /**
     * Deleting the playing track from its row menu asks without the recycle-bin option; confirming
     * keeps the saved recycle-bin choice.
     */
    @Test
    public void rowDeleteWhilePlayingKeepsTheRecycleChoice() throws Exception {
        File dir = tmp.newFolder("music");
        File a = new File(dir, "a.mp3");
        File b = new File(dir, "b.mp3");
        a.createNewFile();
        b.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putBoolean3(app, "delete_to_recycle", true);
        final MusicPlayService service = bindServices(app);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "audio/mpeg")
                .setClass(app, MusicViewActivity.class);
        MusicViewActivity activity = Robolectric.buildActivity(MusicViewActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.r7);
        await(playing(service, b));

        int row = ((FileInfo) list.getAdapter().getItem(0)).getPath3().equals(b.getPath()) ? 0 : 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.r4).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.qp)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        assertTrue(PreferenceUtils.getBoolean3(app, "delete_to_recycle", false));
    }

    /**
     * Previous goes back a track; at a track's end the repeat button's repeat mode plays it again,
     * and the mode button's sequential mode moves on to the next.
     */
    @Test
    public void playModesDecideTheTrackAfterTheEnd() throws Exception {
        File dir = tmp.newFolder("music");
        final File a = new File(dir, "a.mp3");
        final File b = new File(dir, "b.mp3");
        a.createNewFile();
        b.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        final MusicPlayService service = bindServices(app);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "audio/mpeg")
                .setClass(app, MusicViewActivity.class);
        MusicViewActivity activity = Robolectric.buildActivity(MusicViewActivity.class, intent).setup().get();
        await(playing(service, b));

        activity.findViewById(R.id.rb).performClick();
        await(playing(service, a));
        activity.findViewById(R.id.re).performClick(); // shuffle
        activity.findViewById(R.id.re).performClick(); // repeat
        assertEquals(7, MusicPlayerHelper.getPlayMode());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        await(playing(service, a));

        activity.findViewById(R.id.ra).performClick(); // back to sequential
        assertEquals(6, MusicPlayerHelper.getPlayMode());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        await(playing(service, b));
    }

    private static Callable<Boolean> playing(final MusicPlayService service, final File track) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return service.isPlaying() && track.getPath().equals(MusicPlayerHelper.getCurrentMusic().getPath3());
            }
        };
    }
}
