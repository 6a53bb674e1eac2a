package obbetra.filexpert.activity.media;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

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
		for (int i = 0; i < 1000 && list.getAdapter().getItemCount() != count; i++) {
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

	/** The category tab's entry at position, clicked, and the media screen it starts. */
	private static MediaActivity openCategory(int position) {
		MainClassActivity main = Robolectric.buildActivity(MainClassActivity.class).setup().get();
		main.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		GridView categories = main.fragments.get(1).getView().findViewById(R.id.entry_grid);
		categories.performItemClick(null, position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		while (!MediaActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(main).getNextStartedActivity();
		}
		return Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
	}

	private static String count(ContentListFragmentBase fragment) {
		return ((TextView) fragment.getView().findViewById(R.id.tv_count)).getText().toString();
	}

	private static void media(FakeMediaStore store, Uri uri, String path, String mimeType, String album) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
		values.put("_size", 100);
		values.put("date_modified", 1000);
		values.put("mime_type", mimeType);
		values.put("album", album);
		store.insert(uri, values);
	}

	@Test
	public void theMusicCategoryListsTheTracksAndTheAlbums() throws Exception {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		media(store, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/b.mp3", "audio/mpeg", "Blue");
		media(store, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/a.mp3", "audio/mpeg", "Blue");
		media(store, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/c.ogg", "application/ogg", "Red");

		MediaActivity music = openCategory(2);
		RecyclerView tracks = waitForRows(music.fragments.get(0), 3);
		assertEquals("a.mp3", title(tracks, 0));
		assertEquals("3", count(music.fragments.get(0)));

		music.viewPager.setCurrentItem(1);
		ContentListFragmentBase albumTab = music.fragments.get(1);
		RecyclerView albums = waitForRows(albumTab, 2);
		assertEquals("Blue", title(albums, 0));
		assertEquals("2", count(albumTab));
		albums.findViewHolderForAdapterPosition(0).itemView.performClick();
		RecyclerView blue = waitForRows(albumTab, 2);
		assertEquals("b.mp3", title(blue, 1));
	}

	@Test
	public void theVideoCategoryListsEveryVideo() throws Exception {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		media(store, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/trip.mp4", "video/mp4", null);
		media(store, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/Camera/clip.3gp", "video/3gpp", null);

		MediaActivity videos = openCategory(3);
		RecyclerView list = waitForRows(videos.fragments.get(0), 2);
		assertEquals("clip.3gp", title(list, 0));
		assertEquals("trip.mp4", title(list, 1));
		assertEquals("2", count(videos.fragments.get(0)));
	}

	@Test
	public void theApkCategoryListsThePackageFilesOfTheStorage() throws Exception {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
		new FileOutputStream(apk).close();
		media(store, MediaStore.Files.getContentUri("external"), apk.getPath(), "application/vnd.android.package-archive", null);
		media(store, MediaStore.Files.getContentUri("external"), "/sdcard/notes.txt", "text/plain", null);

		MediaActivity apks = openCategory(5);
		RecyclerView list = waitForRows(apks.fragments.get(0), 1);
		assertEquals("game.apk", title(list, 0));
		assertEquals("1", count(apks.fragments.get(0)));
	}

	@Test
	public void theImagesCategoryListsCameraPicturesAndTheOtherFolders() throws Exception {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		image(store, "/sdcard/DCIM/Camera/b.jpg", "Camera");
		image(store, "/sdcard/DCIM/Camera/a.jpg", "Camera");
		image(store, "/sdcard/Pictures/Screens/s.jpg", "Screens");

		MediaActivity media = openCategory(1);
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
