package obbetra.filexpert.activity.local;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.DetailActivity;
import obbetra.filexpert.activity.favorite.FavFileActivity;
import obbetra.filexpert.activity.label.LabelActivity;
import obbetra.filexpert.homepage.CategoryItem;
import obbetra.filexpertcore.ContentListFragmentBase;

import static obbetra.filexpert.activity.favorite.FavFileActivityTest.tapAction;
import static obbetra.filexpert.activity.local.LocalFileDetailsTest.rename;
import static obbetra.filexpert.activity.local.LocalFileScreen.STORAGE;
import static obbetra.filexpert.activity.local.LocalFileScreen.back;
import static obbetra.filexpert.activity.local.LocalFileScreen.footer;
import static obbetra.filexpert.activity.local.LocalFileScreen.openFromHomeTab;
import static obbetra.filexpert.activity.local.LocalFileScreen.row;
import static obbetra.filexpert.activity.local.LocalFileScreen.showStorageTab;
import static obbetra.filexpert.activity.local.LocalFileScreen.title;
import static obbetra.filexpert.activity.local.LocalFileScreen.waitForRows;
import static obbetra.filexpert.activity.local.LocalFileScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file's details screen shows the file's own actions on every open, however much was browsed (on the MainClassActivity screens). */
@RunWith(RobolectricTestRunner.class)
public class LocalFileDetailMenuTest {

	/** Long-press the file, footer Detail: its details screen, whose grid holds Rename (action 4); back leaves the selection. */
	private static DetailActivity details(LocalFileActivity activity, RecyclerView list, String name) {
		row(list, name).performLongClick();
		footer(activity, R.id.footer_detail).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DetailActivity details = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		GridView grid = details.findViewById(R.id.gridView);
		boolean hasRename = false;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			hasRename |= Integer.valueOf(4).equals(grid.getAdapter().getView(i, null, grid).getTag());
		}
		assertTrue(name, hasRename);
		back(activity);
		return details;
	}

	@Test
	public void everyOpenShowsTheFilesMenuTwoFilesLabelledAndFavouritedOneRenamed() throws Exception {
		write(new File(STORAGE, "a.txt"), 10);
		write(new File(STORAGE, "b.txt"), 20);
		write(new File(STORAGE, "c.txt"), 30);
		LocalFileActivity activity = openFromHomeTab();
		ContentListFragmentBase tab = showStorageTab(activity);
		RecyclerView list = waitForRows(tab, 3);

		for (String name : new String[] { "a.txt", "b.txt" }) {
			tapAction(details(activity, list, name), 1);
			tapAction(details(activity, list, name), 2);
			AlertDialog labels = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(labels).clickOnItem(Arrays.asList(shadowOf(labels).getItems()).indexOf("fe_work_name"));
			list = waitForRows(tab, 3);
		}
		DetailActivity details = details(activity, list, "c.txt");
		rename(details, " ");
		assertTrue(new File(STORAGE, "c.txt").exists());
		rename(details, "d.txt");
		assertTrue(new File(STORAGE, "d.txt").exists());
		list = waitForRows(tab, 3);
		assertEquals("d.txt", title(list, 2));

		FavFileActivity favourites = Robolectric.buildActivity(FavFileActivity.class,
				new CategoryItem(10, 0).getIntent(activity)).setup().get();
		RecyclerView favs = waitForRows(favourites.fragments.get(0), 2);
		assertEquals("a.txt", title(favs, 0));
		assertEquals("b.txt", title(favs, 1));

		LabelActivity labels = Robolectric.buildActivity(LabelActivity.class).setup().get();
		RecyclerView tags = waitForRows(labels.fragments.get(0), 3);
		int row = 0;
		while (!title(tags, row).startsWith("fe_work_name")) {
			row++;
		}
		assertEquals("fe_work_name (2)", title(tags, row));
		tags.findViewHolderForAdapterPosition(row).itemView.performClick();
		tags = waitForRows(labels.fragments.get(0), 2);
		assertEquals("a.txt", title(tags, 0));
		assertEquals("b.txt", title(tags, 1));
	}
}
