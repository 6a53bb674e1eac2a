package obbetra.filexpert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipFile;

import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dataprovider.safebox.SafeBoxDataProvider;
import obbetra.filexpert.dataprovider.safebox.SafeBoxProvider;
import obbetra.filexpert.dataprovider.safebox.othersafe.SafeBoxDataOtherProvider;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.longPress;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Driven from the launcher: the safe box's move in and move out, and "Batch each zip". */
@RunWith(RobolectricTestRunner.class)
public class BoxMoveAndEachZipTest {

	/** Opens the entry nameId of the class page at url. */
	private static LegacyPageData<?> open(FileLister lister, String url, int nameId) {
		lister.gotoDirGeneric(url, DIR_ENTER_MODE.FORWARD, 12);
		LegacyPageData<?> page = pageAt(lister, url);
		tap(page, lister.getString(nameId));
		return page;
	}

	/** Types the PIN on the safe box's pad and waits until the page has taken it. */
	private static void typePin(FileLister lister, Runnable taken) {
		for (int id : new int[] { R.id.onebutton, R.id.twobutton, R.id.therebutton, R.id.fourbutton }) {
			lister.findViewById(id).performClick();
		}
		taken.run();
	}

	private static LegacyPageData<?> enterBox(FileLister lister) {
		open(lister, ClassDataProvider.MyDocsURL, R.string.safe_box);
		waitFor(() -> lister.findViewById(R.id.onebutton) != null);
		typePin(lister, () -> waitFor(() -> lister.getCurrentPageData() instanceof LegacyPageData
				&& ((LegacyPageData<?>) lister.getCurrentPageData()).getCurrentProvider() instanceof SafeBoxDataProvider));
		return (LegacyPageData<?>) lister.getCurrentPageData();
	}

	/**
	 * With the PIN just set and no page of the box opened yet, two files and a subfolder of a folder
	 * moved in from the toolbar leave it and the box's "Other" row lists them; one file and the
	 * subfolder moved out into the folder come back under their own names, the file with its bytes
	 * and the subfolder with its file's name.
	 */
	@Test
	public void movesFilesAndAFolderIntoANewBoxAndBackOut() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FeApp.getSettings().setPurchaseTagData("[{\"FunName\":\""
				+ FeFunctionSwitch.FE_FUNCTION_NAME.SAFEBOX.toString().toLowerCase() + "\"}]");
		final File dir = new File(Environment.getExternalStorageDirectory(), "box");
		dir.mkdirs();
		Files.write(new File(dir, "cherry.txt").toPath(), "cherry".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "kiwi.txt").toPath(), "kiwi".getBytes(StandardCharsets.UTF_8));
		new File(dir, "plums").mkdir();
		Files.write(new File(dir, "plums/plum.txt").toPath(), "plum".getBytes(StandardCharsets.UTF_8));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);

		// the PIN, typed twice
		open(lister, ClassDataProvider.MyDocsURL, R.string.safe_box);
		waitFor(() -> lister.findViewById(R.id.onebutton) != null);
		typePin(lister, () -> waitFor(() -> lister.getString(R.string.re_new_pass)
				.equals(((TextView) lister.findViewById(R.id.input_errorInfo)).getText().toString())));
		typePin(lister, () -> waitFor(() -> lister.getCurrentPageData() instanceof LegacyPageData
				&& ((LegacyPageData<?>) lister.getCurrentPageData()).getCurrentProvider() instanceof SafeBoxDataProvider));

		open(lister, ClassDataProvider.MyFileURL, R.string.sdcard);
		tap(pageAt(lister, Environment.getExternalStorageDirectory().getPath()), "box");
		final LegacyPageData<?> folder = pageAt(lister, dir.getPath());
		longPress(folder, "cherry.txt");
		longPress(folder, "kiwi.txt");
		longPress(folder, "plums");
		folder.onItemClick(R.id.toolbar_file_add_safebox);
		waitFor(() -> dir.list().length == 0);

		final LegacyPageData<?> box = enterBox(lister);
		tap(box, lister.getString(R.string.other));
		waitFor(() -> box.getCurrentProvider() instanceof SafeBoxDataOtherProvider && box.mFileAdapter.getCountTrue() == 3);
		SafeBoxProvider other = (SafeBoxProvider) box.getCurrentProvider();
		assertEquals(new HashSet<>(Arrays.asList("cherry.txt", "kiwi.txt", "plums")),
				new HashSet<>(Arrays.asList(other.getName(0), other.getName(1), other.getName(2))));

		longPress(box, "cherry.txt");
		longPress(box, "plums");
		box.onItemClick(R.id.toolbar_safebox_moveout);
		Intent picker = shadowOf(lister).getNextStartedActivity();
		assertEquals(FileDialog.class.getName(), picker.getComponent().getClassName());
		Robolectric.buildActivity(FileDialog.class, picker).setup();
		// the picker opens at the storage: its row "box", then OK
		ListView rows = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fileListView);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if ("box".equals(((TextView) row.findViewById(R.id.fdrowtext)).getText().toString())) {
				rows.performItemClick(row, rows.getPositionForView(row), 0);
				break;
			}
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(dir, "cherry.txt").exists() && new File(dir, "plums/plum.txt").exists());
		assertEquals("cherry", new String(Files.readAllBytes(new File(dir, "cherry.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(new HashSet<>(Arrays.asList("cherry.txt", "plums")), new HashSet<>(Arrays.asList(dir.list())));
		assertEquals(Arrays.asList("plum.txt"), Arrays.asList(new File(dir, "plums").list()));
	}

	/**
	 * Two files of a folder zipped from the toolbar's "Batch each zip" give one archive each, named
	 * after its file; one file zipped under an empty name gives none.
	 */
	@Test
	public void batchEachZipWritesOneArchivePerFile() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File dir = new File(Environment.getExternalStorageDirectory(), "fruit");
		dir.mkdirs();
		Files.write(new File(dir, "cherry.txt").toPath(), "cherry".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "kiwi.txt").toPath(), "kiwi".getBytes(StandardCharsets.UTF_8));
		FileLister lister = Robolectric.buildActivity(FileLister.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class)).setup().get();
		waitFor(lister::isListerShown);
		LegacyPageData<?> page = pageAt(lister, dir.getPath());
		waitFor(() -> names(page).contains("kiwi.txt"));

		longPress(page, "cherry.txt");
		longPress(page, "kiwi.txt");
		page.onItemClick(R.id.toolbar_file_batch_each_zip);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (String name : new String[] { "cherry", "kiwi" }) {
			waitFor(() -> {
				try (ZipFile z = new ZipFile(new File(dir, name + ".zip"))) {
					return z.size() == 1 && z.getEntry(name + ".txt") != null;
				} catch (IOException e) {
					return false;
				}
			});
		}

		longPress(page, "kiwi.txt");
		page.onItemClick(R.id.toolbar_file_zip);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog zip = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) zip.findViewById(R.id.et_zip_name)).setText("");
		zip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(dir, ".zip").exists());
	}
}
