package obbetra.filexpert.activity.label;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.DetailActivity;
import obbetra.filexpert.activity.favorite.FavFileActivityTest;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelActivityTest {

	private static RecyclerView waitForRows(RecyclerView list, int count) throws InterruptedException {
		for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getItemCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static String title(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_item_title))
				.getText().toString();
	}

	/** A file filed under a label from its detail screen: the labels screen counts it, and the label lists it (on the MainClassActivity screens). */
	@Test
	public void aFileFiledUnderALabelIsCountedAndListedThere() throws Exception {
		File keep = new File(Environment.getExternalStorageDirectory(), "keep.txt");
		keep.createNewFile();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(home, DetailActivity.class)
				.putExtra("file_uri", FeContentProviderContractBase.buildLocalFileString(keep.getPath()))).setup().get();
		FavFileActivityTest.tapAction(detail, 2);
		AlertDialog labels = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(labels).clickOnItem(Arrays.asList(shadowOf(labels).getItems()).indexOf("fe_work_name"));

		LabelActivity activity = Robolectric.buildActivity(LabelActivity.class).setup().get();
		RecyclerView list = waitForRows(activity.fragments.get(0).getRecyclerView(), 3);
		int row = 0;
		while (!title(list, row).startsWith("fe_work_name")) {
			row++;
		}
		assertEquals("fe_work_name (1)", title(list, row));
		list.findViewHolderForAdapterPosition(row).itemView.performClick();
		list = waitForRows(list, 1);
		assertEquals("keep.txt", title(list, 0));
	}
}
