package obbetra.filexpert.activity.local;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

	/** Runs the UI thread until the list shows count rows (its loader works on another thread). */
	public static RecyclerView waitForRows(ContentListFragmentBase fragment, int count) throws InterruptedException {
		RecyclerView list = fragment.getRecyclerView();
		for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getItemCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	public static String title(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_item_title))
				.getText().toString();
	}

	@Test
	public void browsesTheStorageIntoAFolderAndBack() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "Music").mkdirs();
		new File(storage, "Music/song.mp3").createNewFile();
		new File(storage, "notes.txt").createNewFile();

		LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		// the storage's tab, among the volumes' tabs
		ContentListFragmentBase tab = null;
		for (ContentListFragmentBase fragment : activity.fragments) {
			if (fragment.getTabUri().equals(FeContentProviderContractBase.buildLocalFileString(storage.getPath()))) {
				tab = fragment;
			}
		}
		activity.viewPager.setCurrentItem(activity.fragments.indexOf(tab));
		RecyclerView list = waitForRows(tab, 2);
		assertEquals("Music", title(list, 0));
		assertEquals("notes.txt", title(list, 1));

		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		list = waitForRows(tab, 1);
		assertEquals("song.mp3", title(list, 0));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForRows(tab, 2);
	}
}
