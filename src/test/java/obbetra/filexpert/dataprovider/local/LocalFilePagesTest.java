package obbetra.filexpert.dataprovider.local;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.thumbnail.ThumbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFilePagesTest {

	private File dir;

	@Before
	public void makeFolder() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "pages");
		new File(dir, "sub").mkdirs();
		write(new File(dir, "b.txt"), 5);
		write(new File(dir, "A.log"), 50);
		write(new File(dir, ".hidden"), 1);
	}

	/** A folder handed over with the launch opens in a page of its own: folders first, hidden files left out. */
	@Test
	public void launchWithAFolderListsIt() {
		FileLister lister = launch();
		LegacyPageData<?> page = pageAt(lister, dir.getPath());
		assertEquals(Arrays.asList("sub", "A.log", "b.txt"), names(page));

		tap(page, "sub");
		page = pageAt(lister, new File(dir, "sub").getPath());
		assertEquals(0, page.mFileAdapter.getCountTrue());

		assertTrue(lister.backProcess());
		pageAt(lister, dir.getPath());
	}

	/** The hidden-files setting shows dot files; sort by size in reverse order: largest file first, folders last. */
	@Test
	public void hiddenFilesAndSortOrderFollowTheSettings() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("FileExpertShowHiddenDirs", true).commit();
		FeApp.getSettings().setSortAndOrderMode(R.string.sort_by_size, 1);
		LegacyPageData<?> page = pageAt(launch(), dir.getPath());
		assertEquals(Arrays.asList("A.log", "b.txt", ".hidden", "sub"), names(page));
	}

	/** A picture in the folder gets its thumbnail once the list has been shown. */
	@Test
	public void picturesGetThumbnails() throws IOException {
		final File picture = new File(dir, "pic.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pageAt(launch(), dir.getPath());
		waitFor(() -> ThumbHelper.getCachedThumb(picture.getPath()) != null);
	}

	/** The path bar's grid icon shows the folder as a grid (and keeps it), its list icon brings the list back. */
	@Test
	public void pathBarSwitchesBetweenListAndGrid() {
		LegacyPageData<?> page = pageAt(launch(), dir.getPath());
		page.findViewById(R.id.img_path_bar_grid_mode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.entry_grid).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.entry_list).getVisibility());
		AbsListView grid = page.getContentsListView();
		assertTrue(grid instanceof GridView);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("sub", ((LegacyDataViewProviderBase.GridViewHolder) cell.getTag()).tv.getText().toString());
		assertEquals(2, FeApp.getSettings().getFeViewMode());

		page.findViewById(R.id.img_path_bar_list_mode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.entry_list).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.entry_grid).getVisibility());
	}

	/** With root off, the class page's phone-internal entry opens "/" with the plain local provider. */
	@Test
	public void phoneInternalWithoutRootOpensTheRootFolder() {
		FileLister lister = launch();
		lister.gotoDirGeneric(ClassDataProvider.MyFileURL, DIR_ENTER_MODE.FORWARD, 12);
		LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyFileURL);
		tap(page, lister.getString(R.string.phone_internal));
		page = pageAt(lister, "/");
		assertTrue(page.getCurrentProvider() instanceof LocalNormalFileDataProvider);
		for (String name : new File("/").list()) {
			assertTrue(name.startsWith(".") || names(page).contains(name));
		}
	}

	private FileLister launch() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();
		waitFor(lister::isListerShown);
		return lister;
	}

	public static LegacyPageData<?> pageAt(final FileLister lister, final String path) {
		waitFor(() -> {
			PageData pd = lister.getCurrentPageData();
			return pd instanceof LegacyPageData && path.equals(((LegacyPageData<?>) pd).getCurrentPath());
		});
		return (LegacyPageData<?>) lister.getCurrentPageData();
	}

	/**
	 * The row (or grid cell) of the page's list that shows the name (a category's with its count),
	 * scrolled into view as a user would: the first such row from the top, or with last the one
	 * nearest the list's end.
	 */
	public static View row(LegacyPageData<?> page, String name, boolean last) {
		AbsListView list = page.getContentsListView();
		int toEnd = last ? 1 : -1;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (int i = 0; i < 100 && list.canScrollList(toEnd); i++) {
			list.scrollListBy(toEnd * list.getHeight() / 2);
		}
		for (int scrolls = 0; scrolls < 100; scrolls++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			int n = list.getChildCount();
			for (int i = 0; i < n; i++) {
				View child = list.getChildAt(last ? n - 1 - i : i);
				if (shows(child, name)) {
					return child;
				}
			}
			list.scrollListBy(-toEnd * list.getHeight() / 2);
		}
		throw new AssertionError("no row shows " + name);
	}

	private static boolean shows(View view, String name) {
		String text = view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
		// a category row adds its count, and maybe its size on a line below
		if (text != null && (name.equals(text) || text.startsWith(name + " (") || text.startsWith(name + "("))) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), name)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the first row that shows the name: the list is told the position it gives that row's view. */
	public static void tap(LegacyPageData<?> page, String name) {
		tap(page, row(page, name, false));
	}

	/** Taps the last row that shows the name (the one added last, where rows share a name). */
	public static void tapLast(LegacyPageData<?> page, String name) {
		tap(page, row(page, name, true));
	}

	private static void tap(LegacyPageData<?> page, View row) {
		AbsListView list = page.getContentsListView();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row that shows the name. */
	public static void longPress(LegacyPageData<?> page, String name) {
		assertTrue(row(page, name, false).performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> names(LegacyPageData<?> page) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < page.mFileAdapter.getCountTrue(); i++) {
			names.add(page.mFileAdapter.getItem(i));
		}
		return names;
	}

	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue(done.getAsBoolean());
	}

	public static void write(File f, int size) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}
}
