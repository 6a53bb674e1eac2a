package obbetra.filexpert.dataprovider.clss;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.apk.ApkDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.compress.CompressedPackageDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoClassicDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.picture.ImageGalleryActivity;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryPagesTest {

	private File dir;
	private FileLister lister;
	private LegacyPageData<?> classPage;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "stuff");
		dir.mkdirs();
	}

	/** Starts the lister from the launcher and opens the class page's entry named nameId. */
	private LegacyPageData<?> open(int nameId) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);
		classPage = pageAt(lister, ClassDataProvider.MyDocsURL);
		tap(classPage, lister.getString(nameId));
		return classPage;
	}

	/** The text each row of the page shows. */
	private List<String> rows(LegacyPageData<?> page) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < page.mFileAdapter.getCountTrue(); i++) {
			Object holder = page.mFileAdapter.getView(i, null, new FrameLayout(lister)).getTag();
			rows.add((holder instanceof LegacyDataViewProviderBase.GridViewHolder
					? ((LegacyDataViewProviderBase.GridViewHolder) holder).tv
					: ((LegacyDataViewProviderBase.ListViewHolder) holder).tv).getText().toString());
		}
		return rows;
	}

	/** Back on the class page, the entry nameId comes to show count files. */
	private void waitForClassCount(int nameId, int count) {
		classPage.gotoDirGeneric(ClassDataProvider.MyDocsURL, 12);
		final String shown = lister.getString(nameId) + " (" + count + ")\n";
		waitFor(() -> ClassDataProvider.MyDocsURL.equals(classPage.getCurrentPath())
				&& rows(classPage).stream().anyMatch(row -> row.startsWith(shown)));
	}

	/** The class page's compressed-package entry lists the archives found on the storage, and no other file, and counts them. */
	@Test
	public void compressedPackagePageListsTheArchives() throws IOException {
		write(new File(dir, "pack.zip"), 22);
		write(new File(dir, "notes.pdf"), 10);
		write(new File(dir, "photo.jpg"), 10);

		final LegacyPageData<?> page = open(R.string.compressed_package);
		waitFor(() -> page.getCurrentProvider() instanceof CompressedPackageDataProvider
				&& names(page).equals(Arrays.asList("pack.zip")));
		waitForClassCount(R.string.compressed_package, 1);
	}

	/** Documents: the type rows, then one type's files; the class page counts every document. */
	@Test
	public void documentsPageListsTheFilesOfTheChosenType() throws IOException {
		write(new File(dir, "report.pdf"), 10);
		write(new File(dir, "slides.ppt"), 10);
		write(new File(dir, "photo.jpg"), 10);

		final LegacyPageData<?> page = open(R.string.documents);
		waitFor(() -> page.getCurrentProvider() instanceof DocDataProvider);
		tap(page, rows(page).get(DocDataProvider.type_pdf));
		waitFor(() -> page.getCurrentProvider() instanceof DocItemDataProvider
				&& Arrays.asList("report.pdf").equals(names(page)));
		waitForClassCount(R.string.documents, 2);
	}

	/** APK files: each archive is read for its package; newer than the installed one is "need update", unreadable is "not installed". */
	@Test
	public void apkPackagePageSortsTheFilesByTheInstalledVersion() throws IOException {
		try (InputStream in = getClass().getResourceAsStream("game.apk")) {
			Files.copy(in, new File(dir, "game.apk").toPath());
		}
		write(new File(dir, "broken.apk"), 10);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game";
		installed.versionCode = 1;
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

		final LegacyPageData<?> page = open(R.string.apk_package);
		waitFor(() -> page.getCurrentProvider() instanceof ApkDataProvider && page.mFileAdapter.getCountTrue() == 4);
		tap(page, rows(page).get(ApkDataProvider.need_update_type));
		waitFor(() -> page.getCurrentProvider() instanceof ApkItemDataProvider
				&& Arrays.asList("game.apk").equals(names(page)));
		page.gotoDirGeneric(String.valueOf(ApkDataProvider.uninstall_type), 93);
		waitFor(() -> Arrays.asList("broken.apk").equals(names(page)));
		waitForClassCount(R.string.apk_package, 2);
	}

	/** E-books: the "all" row lists every e-book extension and no other document; the class page counts them. */
	@Test
	public void ebookPageListsTheBooksOfEveryKind() throws IOException {
		write(new File(dir, "story.txt"), 10);
		write(new File(dir, "novel.epub"), 10);
		write(new File(dir, "letter.doc"), 10);

		final LegacyPageData<?> page = open(R.string.e_book);
		waitFor(() -> page.getCurrentProvider() instanceof EbookDataProvider);
		tap(page, rows(page).get(EbookDataProvider.type_all));
		waitFor(() -> page.getCurrentProvider() instanceof EbookItemDataProvider && names(page) != null
				&& new HashSet<String>(Arrays.asList("story.txt", "novel.epub")).equals(new HashSet<String>(names(page))));
		waitForClassCount(R.string.e_book, 2);
	}

	/** Music: "all music" lists the media store's tracks whose files exist; the class page counts them. */
	@Test
	public void musicPageListsTheTracks() throws IOException {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		for (String name : new String[] { "song.mp3", "gone.mp3", "tune.ogg" }) {
			ContentValues values = new ContentValues();
			values.put("_data", new File(dir, name).getPath());
			values.put("_display_name", name);
			values.put("is_music", 1);
			store.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
		write(new File(dir, "song.mp3"), 10);
		write(new File(dir, "tune.ogg"), 10);

		final LegacyPageData<?> page = open(R.string.music);
		waitFor(() -> page.getCurrentProvider() instanceof MusicDataProvider && page.mFileAdapter.getCountTrue() == 6);
		tap(page, rows(page).get(0));
		waitFor(() -> page.getCurrentProvider() instanceof MusicItemDataProvider
				&& new HashSet<String>(Arrays.asList("song.mp3", "tune.ogg")).equals(new HashSet<String>(names(page))));
		waitForClassCount(R.string.music, 2);
	}

	private static void image(FakeMediaStore store, File file, String bucket) throws IOException {
		file.getParentFile().mkdirs();
		write(file, 10);
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("bucket_id", bucket.hashCode());
		values.put("bucket_display_name", bucket);
		store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Videos: folders with their counts, after "all" and the YouTube entry; a folder lists its videos. */
	@Test
	public void videosPageGroupsTheVideosByFolder() throws IOException {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		for (String name : new String[] { "trip.mp4", "clip.3gp" }) {
			store.addVideo(new File(dir, "Movies/" + name), 10);
		}

		final LegacyPageData<?> page = open(R.string.video);
		waitFor(() -> page.getCurrentProvider() instanceof VideoClassicDataProvider && page.mFileAdapter.getCountTrue() == 3);
		assertEquals(Arrays.asList(lister.getString(R.string.all_video) + " (2)", lister.getString(R.string.video_youtube),
				"Movies (2)"), rows(page));
		tap(page, "Movies (2)");
		waitFor(() -> page.getCurrentProvider() instanceof VideoItemDataProvider && names(page) != null
				&& new HashSet<String>(Arrays.asList("trip.mp4", "clip.3gp")).equals(new HashSet<String>(names(page))));
		waitForClassCount(R.string.video, 2);
	}

	/** Pictures: albums from the media store with their counts, camera buckets folded into one; an album lists its files. */
	@Test
	public void picturesPageGroupsTheImagesByAlbum() throws IOException {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		image(store, new File(dir, "DCIM/Camera/a.jpg"), "Camera");
		image(store, new File(dir, "DCIM/Camera/b.jpg"), "Camera");
		image(store, new File(dir, "Screens/s.jpg"), "Screens");

		final LegacyPageData<?> page = open(R.string.gallery);
		waitFor(() -> page.getCurrentProvider() instanceof GalleryDataProvider && page.mFileAdapter.getCountTrue() == 3);
		assertEquals(Arrays.asList(lister.getString(R.string.all_picture) + " (3)",
				lister.getString(R.string.pic_all_photos) + " (2)", "Screens (1)"), rows(page));
		tap(page, "Screens (1)");
		waitFor(() -> page.getCurrentProvider() instanceof GalleryItemDataProvider
				&& Arrays.asList("s.jpg").equals(names(page)));
		waitForClassCount(R.string.gallery, 3);
	}

	/** An album that also holds a picture the viewer leaves out (a HEIC photo) opens the tapped picture, not the one after it. */
	@Test
	public void tappedPictureOpensInTheViewer() throws IOException {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		image(store, new File(dir, "Screens/a.heic"), "Screens");
		image(store, new File(dir, "Screens/s.jpg"), "Screens");

		final LegacyPageData<?> page = open(R.string.gallery);
		waitFor(() -> page.getCurrentProvider() instanceof GalleryDataProvider && rows(page).contains("Screens (2)"));
		tap(page, "Screens (2)");
		waitFor(() -> page.getCurrentProvider() instanceof GalleryItemDataProvider
				&& Arrays.asList("a.heic", "s.jpg").equals(names(page)));
		tap(page, "s.jpg");
		Intent viewer = shadowOf(lister).getNextStartedActivity();
		while (viewer != null && !viewer.getComponent().getClassName().equals(ImageGalleryActivity.class.getName())) {
			viewer = shadowOf(lister).getNextStartedActivity();
		}
		String[] images = viewer.getStringArrayExtra("com.nostra13.universalimageloader.IMAGES");
		assertEquals("file://" + new File(dir, "Screens/s.jpg").getPath(),
				images[viewer.getIntExtra("com.nostra13.universalimageloader.IMAGE_POSITION", -1)]);
	}
}
