package obbetra.filexpert.activity.document;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpertcore.ContentListFragmentBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

	private static void file(FakeMediaStore store, String path, String mimeType) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
		values.put("_size", 10);
		values.put("date_modified", 1000);
		values.put("mime_type", mimeType);
		store.insert(MediaStore.Files.getContentUri("external"), values);
	}

	@Test
	public void theDocumentsCategoryListsTheFilesOfEachType() throws Exception {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		file(store, "/sdcard/Download/report.pdf", "application/pdf");
		file(store, "/sdcard/notes.txt", "text/plain");
		file(store, "/sdcard/b.pdf", "application/pdf");

		MainClassActivity main = Robolectric.buildActivity(MainClassActivity.class).setup().get();
		main.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		GridView categories = main.fragments.get(1).getView().findViewById(R.id.entry_grid);
		categories.performItemClick(null, 4, 4);
		Intent intent = shadowOf(main).getNextStartedActivity();
		while (!DocumentActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(main).getNextStartedActivity();
		}

		DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
		ContentListFragmentBase pdf = documents.fragments.get(0);
		RecyclerView list = pdf.getRecyclerView();
		for (int i = 0; i < 200 && list.getAdapter().getItemCount() != 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getItemCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		assertEquals("b.pdf", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.list_item_title)).getText().toString());
	}
}
