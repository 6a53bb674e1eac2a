package obbetra.filexpert.view.contextmenu;

import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.function.Supplier;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.process.slave.SlaveService;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music player's "add to playlist" on MainActivity: a long-pressed song, the action of
 * the bottom sheet, and the song is queued in the player's playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class FileMenuHandlerPlaylistTest {

    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 2000 && found.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        assertNotNull(found.get());
        return found.get();
    }

    /** The list row whose title view reads name. */
    private static View row(View v, String name) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.gs);
                if (title != null && name.equals(title.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addToPlaylistQueuesTheSelectedSong() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "internal");
        dir.mkdirs();
        File song = new File(dir, "song.mp3");
        song.createNewFile();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated", dir, "Internal storage", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsEmulated(true).build());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, SlaveService.class),
                Robolectric.buildService(SlaveService.class).create().get().onBind(null));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View row = waitFor(() -> activity.getCurrentPage() == null || activity.getCurrentPage().getView() == null
                ? null : row(activity.getCurrentPage().getView(), "song.mp3"));
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getMenuHelper().showBottomSheet(activity);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getMenuHelper().onMenuItemSelected(R.string.mo);

        assertEquals(1, MusicPlayerHelper.getPlaylist().size());
        assertEquals(song.getPath(), ((FileInfo) MusicPlayerHelper.getPlaylist().get(0)).getPath3());
    }
}
