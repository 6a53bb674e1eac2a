package obbetra.filexpert.sync;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.setting.SyncSettingActivity;
import obbetra.filexpertcore.sync.SyncExtras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectFolderActivityTest {

	/** Runs the UI thread until the list shows a row titled name (its loader works on another thread), and taps it. */
	private static void open(SelectFolderActivity activity, String name) throws InterruptedException {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.sync_folder_recyclerview);
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			list.measure(0, 0);
			list.layout(0, 0, 480, 100000);
			for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
				View item = list.findViewHolderForAdapterPosition(row).itemView;
				if (name.equals(((TextView) item.findViewById(R.id.list_item_title)).getText().toString())) {
					item.performClick();
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no row " + name);
	}

	/** Folder sync wizard, first step: from the sync settings' direction row, pick a local folder and go on with it; a toggled setting is stored. */
	@Test
	public void picksTheLocalFolderOfASync() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "Music").mkdirs();
		new File(storage, "Music/Live").mkdirs();
		new File(storage, "notes.txt").createNewFile();

		SyncSettingActivity settings = Robolectric.buildActivity(SyncSettingActivity.class).setup().get();
		ListView rows = (ListView) settings.findViewById(R.id.setting_language_listview);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		// the "upload at once" toggle is stored for the sync
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 0);
		assertEquals(0, new SyncController(4099, 1).getInt("immediatelyUpload", 1));

		SelectFolderActivity activity = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
		// the picker starts at the storage root
		File music = new File(storage, "Music");
		open(activity, "Music");
		open(activity, "Live");
		assertEquals(music.getPath() + "/Live", ((TextView) activity.findViewById(R.id.sync_current_path_text)).getText().toString());

		activity.findViewById(R.id.sync_button_next).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DropBoxFolderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(music.getPath() + "/Live", next.getStringExtra(SyncExtras.KEY_LOCAL_PATH));
	}

	/** A volume key while picking a folder neither goes up a folder nor closes the picker. */
	@Test
	public void aVolumeKeyLeavesThePickerWhereItIs() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		SyncSettingActivity settings = Robolectric.buildActivity(SyncSettingActivity.class).setup().get();
		ListView rows = (ListView) settings.findViewById(R.id.setting_language_listview);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		SelectFolderActivity activity = Robolectric.buildActivity(SelectFolderActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		open(activity, "Music");

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(music.getPath(), ((TextView) activity.findViewById(R.id.sync_current_path_text)).getText().toString());
		assertFalse(activity.isFinishing());
	}
}
