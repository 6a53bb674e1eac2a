package obbetra.filexpert.activity.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.DetailActivity;
import obbetra.filexpert.homepage.CategoryItem;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.utils.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavFileActivityTest {

	/** Taps the cell of the detail screen's action grid whose tag is the action id. */
	public static void tapAction(DetailActivity detail, int actionId) {
		GridView grid = (GridView) detail.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (Integer.valueOf(actionId).equals(cell.getTag())) {
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		throw new AssertionError("no action " + actionId);
	}

	/** "Add favourite" on a file's detail screen; the home screen's favourites entry lists it (on the MainClassActivity screens). */
	@Test
	public void aFavouriteAddedOnTheDetailScreenIsListed() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		File keep = new File(storage, "keep.txt");
		keep.createNewFile();
		new File(storage, "other.txt").createNewFile();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(home, DetailActivity.class)
				.putExtra("file_uri", FeContentProviderContractBase.buildLocalFileString(keep.getPath()))).setup().get();
		tapAction(detail, 1);

		FavFileActivity activity = Robolectric.buildActivity(FavFileActivity.class,
				new CategoryItem(10, 0).getIntent(home)).setup().get();
		RecyclerView list = activity.fragments.get(0).getRecyclerView();
		for (int i = 0; i < 200 && list.getAdapter().getItemCount() != 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getItemCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("keep.txt", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.list_item_title)).getText().toString());
	}

	/** Opening the recycle bin removes its empty folders and keeps the files in it. */
	@Test
	public void openingTheRecycleBinKeepsItsFiles() throws Exception {
		File bin = new File(CommonUtils.getRecycleBinPath());
		bin.mkdirs();
		File file = new File(bin, "deleted.txt");
		file.createNewFile();
		File empty = new File(bin, "empty");
		empty.mkdirs();
		Robolectric.buildActivity(FavFileActivity.class, new Intent()).setup();
		assertTrue(file.exists());
		assertFalse(empty.exists());
	}
}
