package obbetra.filexpert.activity.fileanalysis;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.homepage.CategoryItem;
import obbetra.filexpertcore.utils.CommonUtils;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileAnalysisActivityTest {

	/** The home screen's file analysis entry lists the storage's folders, largest first, then its files, largest first, with their sizes. */
	@Test
	public void listsTheLargestFoldersThenFilesOfTheStorage() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "Small/deep").mkdirs();
		new File(storage, "Big/sub").mkdirs();
		write(new File(storage, "Small/deep/a.bin"), 3000);
		write(new File(storage, "Big/sub/b.bin"), 1000);
		write(new File(storage, "Big/c.bin"), 9000);
		write(new File(storage, "tiny.txt"), 500);
		write(new File(storage, "large.mp4"), 7000);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		FileAnalysisActivity activity = Robolectric.buildActivity(FileAnalysisActivity.class,
				new CategoryItem(13, 0).getIntent(home)).setup().get();
		RecyclerView list = activity.fragments.get(0).getRecyclerView();
		assertEquals(Arrays.asList("Big " + CommonUtils.formatFileSize(10000), "Small " + CommonUtils.formatFileSize(3000),
				"large.mp4 " + CommonUtils.formatFileSize(7000), "tiny.txt " + CommonUtils.formatFileSize(500)), rows(list, 4));

		// a folder opens with its own folders and files, with their sizes
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals(Arrays.asList("sub " + CommonUtils.formatFileSize(1000), "c.bin " + CommonUtils.formatFileSize(9000)),
				rows(list, 2));
	}

	/** Waits for the list to show count rows, then gives each row's title and size. */
	private static List<String> rows(final RecyclerView list, final int count) {
		waitFor(() -> list.getAdapter().getItemCount() == count);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < count; row++) {
			View item = list.findViewHolderForAdapterPosition(row).itemView;
			rows.add(((TextView) item.findViewById(R.id.list_item_title)).getText() + " "
					+ ((TextView) item.findViewById(R.id.list_item_info)).getText().toString().split("  ")[0]);
		}
		return rows;
	}
}
