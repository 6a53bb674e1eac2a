package obbetra.filexpert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.OverwriteProgressTask;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's main lister: tabs over pages of providers, from the launcher intent on. */
@RunWith(RobolectricTestRunner.class)
public class FileListerTest {

	private FileLister lister;
	private File dir;

	@Before
	public void startFromTheLauncher() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "docs");
		new File(dir, "sub").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"))) {
			out.write("hello".getBytes("UTF-8"));
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		// SplashLoader works on its own thread, then hands the screen to the lister.
		waitFor(() -> lister.isListerShown());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static View closeButton(View v, String tabId) {
		if (v.getId() == R.id.tab_delete && tabId.equals(v.getTag())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = closeButton(((ViewGroup) v).getChildAt(i), tabId);
			if (found != null) return found;
		}
		return null;
	}

	private void open(final String path) throws InterruptedException {
		lister.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, 0);
		waitFor(() -> path.equals(lister.getCurrentPath()) && names() != null);
	}

	private List<String> names() {
		FeDataProvider p = lister.getCurrentProvider();
		return p == null ? null : p.getContentsNames();
	}

	private LegacyPageData<?> page() {
		return (LegacyPageData<?>) lister.getCurrentPageData();
	}

	@Test
	public void splashGivesWayToTabsOverTheClassPage() throws Exception {
		int tabs = lister.getTabCount();
		assertTrue(tabs >= 1);
		// the first tab opens on the category hub (mode 12)
		waitFor(() -> lister.getCurrentProvider() instanceof ClassDataProvider && names() != null);
		assertTrue(names().size() > 0);

		// the tab bar's add button asks for the tab type; a files tab is added and shown
		int first = lister.getCurrentTabId();
		Dialog before = ShadowDialog.getLatestDialog();
		lister.findViewById(R.id.add_tab).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		assertTrue(types != before && types.isShowing());
		shadowOf(findList(types.getWindow().getDecorView())).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tabs + 1, lister.getTabCount());
		int id = lister.getCurrentTabId();
		assertTrue(id != first);

		// the shown tab's close button removes it
		View close = closeButton(lister.getWindow().getDecorView(), String.valueOf(id));
		assertNotNull(close);
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tabs, lister.getTabCount());
	}

	/** Pasting onto names already there asks first; the progress dialog's cancel ends the batch: no second question. */
	@Test
	public void cancelAtTheOverwriteQuestionStopsThePaste() throws Exception {
		for (String name : new String[] { "b.txt", "sub/a.txt", "sub/b.txt" }) {
			Files.write(new File(dir, name).toPath(), "old".getBytes("UTF-8"));
		}
		open(dir.getPath());
		longPress(page(), "a.txt");
		longPress(page(), "b.txt");
		lister.getCurrentPageData().onItemClick(R.id.toolbar_file_copy);
		final String sub = new File(dir, "sub").getPath();
		open(sub);
		lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
		final AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof OverwriteProgressTask.OverwriteAlertDialog);
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the task's end releases the clipboard
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof OverwriteProgressTask.OverwriteAlertDialog).count());
		assertEquals("old", new String(Files.readAllBytes(new File(sub, "a.txt").toPath()), "UTF-8"));
	}

	/** The overwrite question's own Cancel ends the paste too: the old file stays, no second question. */
	@Test
	public void cancelInTheOverwriteQuestionStopsThePaste() throws Exception {
		for (String name : new String[] { "b.txt", "sub/a.txt", "sub/b.txt" }) {
			Files.write(new File(dir, name).toPath(), "old".getBytes("UTF-8"));
		}
		open(dir.getPath());
		longPress(page(), "a.txt");
		longPress(page(), "b.txt");
		lister.getCurrentPageData().onItemClick(R.id.toolbar_file_copy);
		final String sub = new File(dir, "sub").getPath();
		open(sub);
		lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof OverwriteProgressTask.OverwriteAlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof OverwriteProgressTask.OverwriteAlertDialog).count());
		assertEquals("old", new String(Files.readAllBytes(new File(sub, "a.txt").toPath()), "UTF-8"));
		assertEquals("old", new String(Files.readAllBytes(new File(sub, "b.txt").toPath()), "UTF-8"));
	}

	/** The toolbar's details shows the selected file's size, then its MD5. */
	@Test
	public void detailsShowTheFileSizeAndChecksum() throws Exception {
		open(dir.getPath());
		longPress(page(), "a.txt");
		lister.getCurrentPageData().onItemClick(R.id.toolbar_file_detail);
		final ShadowAlertDialog details = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(details.getMessage().toString().contains(FeUtil.getPrettyFileSize(5)));
		// md5("hello"), shown with a line break before its last five digits
		waitFor(() -> details.getMessage().toString().contains("5d41402abc4b2a76b9719d91101\n7c592"));
	}

	/** Details of a file and a folder together show the sum of their sizes, the folder's counted inside. */
	@Test
	public void detailsOfASelectionAddUpTheSizes() throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(dir, "sub/b.bin"))) {
			out.write(new byte[7]);
		}
		open(dir.getPath());
		longPress(page(), "a.txt");
		longPress(page(), "sub");
		lister.getCurrentPageData().onItemClick(R.id.toolbar_file_detail);
		final ShadowAlertDialog details = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> details.getMessage().toString().endsWith(FeUtil.getPrettyFileSize(12)));
	}

	/** Tapping the path bar lists the ancestors; picking the parent goes up to it. */
	@Test
	public void thePathBarGoesUpToAParent() throws Exception {
		final String sub = new File(dir, "sub").getPath();
		lister.gotoDirGeneric(sub, DIR_ENTER_MODE.FORWARD, 0);
		waitFor(() -> sub.equals(lister.getCurrentPath()));
		LegacyPageData<?> page = (LegacyPageData<?>) lister.getCurrentPageData();
		page.findViewById(R.id.path_bar_title).performClick();
		Dialog ancestors = ShadowDialog.getLatestDialog();
		shadowOf(findList(ancestors.getWindow().getDecorView())).performItemClick(1);
		waitFor(() -> dir.getPath().equals(lister.getCurrentPath()));
	}

	/** The toolbar's send, then "share": the selected file goes out in a SEND chooser. */
	@Test
	public void sendSharesTheSelectedFile() throws Exception {
		open(dir.getPath());
		longPress(page(), "a.txt");
		lister.getCurrentPageData().onItemClick(R.id.toolbar_file_send);
		ListView items = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(lister.getString(R.string.share), items.getItemAtPosition(items.getCount() - 1).toString());
		shadowOf(items).performItemClick(items.getCount() - 1);
		Intent send = shadowOf(lister).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new File(dir, "a.txt").getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	/** The main menu's sort, by size: the file comes before the folder. */
	@Test
	public void mainMenuSortsBySize() throws Exception {
		open(dir.getPath());
		assertEquals(Arrays.asList("sub", "a.txt"), names());
		shadowOf(lister).clickMenuItem(R.id.SYS_SORT);
		shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(3);
		waitFor(() -> Arrays.asList("a.txt", "sub").equals(names()));
	}

	public static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}
}
