package obbetra.filexpert.activity.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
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
import obbetra.filexpert.activity.document.DocumentActivity;
import obbetra.filexpert.activity.local.LocalFileActivity;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.homepage.CategoryItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * The MainClassActivity local files screen's search item opens the search screen with its one tab; a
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

	/** By type: the MainClassActivity documents screen's search on its PDF tab lists the PDFs whose names hold the text. */
	@Test
	public void aNameSearchedFromADocumentTypeListsTheMatchesOfThatType() throws Exception {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		String[][] files = { { "/sdcard/Download/report.pdf", "application/pdf" }, { "/sdcard/b.pdf", "application/pdf" },
				{ "/sdcard/repair.txt", "text/plain" } };
		for (String[] file : files) {
			ContentValues values = new ContentValues();
			values.put("_data", file[0]);
			values.put("_display_name", file[0].substring(file[0].lastIndexOf('/') + 1));
			values.put("mime_type", file[1]);
			store.insert(MediaStore.Files.getContentUri("external"), values);
		}
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class,
				new CategoryItem(6, 0).getIntent(home)).setup().get();
		documents.onMenuItemClick(new RoboMenuItem(R.id.action_search));
		Intent search = shadowOf(documents).getNextStartedActivity();
		assertEquals(null, shadowOf(documents).getNextStartedActivity());
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();

		((SearchView) activity.findViewById(R.id.search_view)).setQuery("rep", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		RecyclerView list = activity.getCurrentFragment().getRecyclerView();
		for (int i = 0; i < 200 && list.getAdapter().getItemCount() != 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getItemCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("report.pdf", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.list_item_title)).getText().toString());
	}
}
