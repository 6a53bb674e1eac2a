package obbetra.filexpert.activity.local;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpertcore.ContentListFragmentBase;

import static obbetra.filexpert.activity.local.LocalFileScreen.STORAGE;
import static obbetra.filexpert.activity.local.LocalFileScreen.back;
import static obbetra.filexpert.activity.local.LocalFileScreen.showStorageTab;
import static obbetra.filexpert.activity.local.LocalFileScreen.title;
import static obbetra.filexpert.activity.local.LocalFileScreen.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

	@Test
	public void browsesTheStorageIntoAFolderAndBack() throws Exception {
		new File(STORAGE, "Music").mkdirs();
		new File(STORAGE, "Music/song.mp3").createNewFile();
		new File(STORAGE, "notes.txt").createNewFile();

		LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		ContentListFragmentBase tab = showStorageTab(activity);
		RecyclerView list = waitForRows(tab, 2);
		assertEquals("Music", title(list, 0));
		assertEquals("notes.txt", title(list, 1));

		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		list = waitForRows(tab, 1);
		assertEquals("song.mp3", title(list, 0));

		back(activity);
		waitForRows(tab, 2);
	}

	/** BaseActivity: after the search screen was turned and left, the path list still goes back up in the files. */
	@Test
	public void aPathPickedAfterLeavingATurnedSearchGoesUp() throws Exception {
		// Each test has its own storage, so not LocalFileScreen.STORAGE, which keeps the first one's.
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "Music").mkdirs();
		new File(storage, "Music/song.mp3").createNewFile();
		new File(storage, "notes.txt").createNewFile();
		LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		ContentListFragmentBase tab = showStorageTab(activity, storage);
		waitForRows(tab, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
		waitForRows(tab, 1);

		activity.onMenuItemClick(new RoboMenuItem(R.id.action_search));
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		search.recreate();
		search.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		search.pause().stop().destroy();

		tab.getView().findViewById(R.id.path_spinner).performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		RecyclerView list = waitForRows(tab, 2);
		assertEquals("Music", title(list, 0));
	}
}
