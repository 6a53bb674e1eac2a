package obbetra.filexpert.activity.media;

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
import obbetra.filexpertcore.ContentListFragmentBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

	private static void image(FakeMediaStore store, String path, String bucket) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
		values.put("_size", 100);
		values.put("date_modified", 1000);
		values.put("mime_type", "image/jpeg");
		values.put("bucket_display_name", bucket);
		store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static RecyclerView waitForRows(ContentListFragmentBase fragment, int count) throws InterruptedException {
		RecyclerView list = fragment.getRecyclerView();
		for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getItemCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		return list;
	}

	private static String title(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_item_title))
				.getText().toString();
	}

	@Test
	public void theImagesCategoryListsCameraPicturesAndTheOtherFolders() throws Exception {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		image(store, "/sdcard/DCIM/Camera/b.jpg", "Camera");
		image(store, "/sdcard/DCIM/Camera/a.jpg", "Camera");
		image(store, "/sdcard/Pictures/Screens/s.jpg", "Screens");

		MainClassActivity main = Robolectric.buildActivity(MainClassActivity.class).setup().get();
		main.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		GridView categories = main.fragments.get(1).getView().findViewById(R.id.entry_grid);
		categories.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		while (!MediaActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(main).getNextStartedActivity();
		}

		MediaActivity media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		RecyclerView camera = waitForRows(media.fragments.get(0), 2);
		assertEquals("a.jpg", title(camera, 0));

		media.viewPager.setCurrentItem(1);
		ContentListFragmentBase otherTab = media.fragments.get(1);
		RecyclerView folders = waitForRows(otherTab, 1);
		assertEquals("Screens", title(folders, 0));
		folders.findViewHolderForAdapterPosition(0).itemView.performClick();
		RecyclerView screens = waitForRows(otherTab, 1);
		assertEquals("s.jpg", title(screens, 0));
	}
}
