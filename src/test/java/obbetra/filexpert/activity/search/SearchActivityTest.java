package obbetra.filexpert.activity.search;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.local.LocalFileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * #36, G2: the local files screen's search item opens the search screen with its one tab; a
	 * submitted name lists the storage's files whose names hold it, those in folders too.
	 */
	@Test
	public void aNameSearchedFromTheLocalFilesListsTheMatches() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "Music").mkdirs();
		new File(storage, "Music/Keeper.mp3").createNewFile();
		new File(storage, "keep.txt").createNewFile();
		new File(storage, "other.txt").createNewFile();
		LocalFileActivity local = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		local.onMenuItemClick(new RoboMenuItem(R.id.action_search));
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(local).getNextStartedActivity()).setup().get();
		assertEquals(1, activity.viewPager.getAdapter().getCount());
		assertTrue(activity.getCurrentFragment() instanceof SearchFragment);

		((SearchView) activity.findViewById(R.id.search_view)).setQuery("keep", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		RecyclerView list = activity.getCurrentFragment().getRecyclerView();
		for (int i = 0; i < 200 && list.getAdapter().getItemCount() != 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		List<String> titles = new ArrayList<String>();
		for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
			titles.add(((TextView) list.findViewHolderForAdapterPosition(row).itemView
					.findViewById(R.id.list_item_title)).getText().toString());
		}
		Collections.sort(titles);
		assertEquals(Arrays.asList("Keeper.mp3", "keep.txt"), titles);
	}
}
