package obbetra.filexpert.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FileOperator;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CopyDeleteTest {

	private File from;
	private File to;
	private FileLister lister;

	@Before
	public void makeFolders() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		from = new File(Environment.getExternalStorageDirectory(), "from");
		to = new File(Environment.getExternalStorageDirectory(), "to");
		new File(from, "d").mkdirs();
		to.mkdirs();
		write(new File(from, "a.txt"), 3);
		write(new File(from, "d/x.txt"), 7);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(from))
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();
		waitFor(lister::isListerShown);
	}

	/** Copy the selection, paste it in another folder (CopyProgressTask), then delete it there (DeleteProgressTask). */
	@Test
	public void copyPasteThenDelete() {
		FeDataProvider src = pageAt(lister, from.getPath()).getCurrentProvider();
		src.selectAll();
		FileOperator.CopyCutProcess(src, false);
		lister.gotoDirGeneric(to.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		pageAt(lister, to.getPath());
		FileOperator.PasteProcess(lister.getCurrentProvider());
		waitFor(() -> new File(to, "d/x.txt").length() == 7 && new File(to, "a.txt").length() == 3);
		assertTrue(new File(from, "a.txt").exists());

		final LegacyPageData<?> page = pageAt(lister, to.getPath());
		waitFor(() -> names(page).equals(Arrays.asList("d", "a.txt")));
		page.getCurrentProvider().selectAll();
		FileOperator.deleteProcessFirstStep(page.getCurrentProvider());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> to.list().length == 0);
	}

	/** Cut moves the files; pasting a folder into itself is refused and leaves it as it was. */
	@Test
	public void cutMovesAndAFolderIsNotPastedIntoItself() {
		FeDataProvider src = pageAt(lister, from.getPath()).getCurrentProvider();
		src.selectAll();
		FileOperator.CopyCutProcess(src, true);
		lister.gotoDirGeneric(to.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		FileOperator.PasteProcess(pageAt(lister, to.getPath()).getCurrentProvider());
		// the items go in no fixed order: the clipboard empties when the whole paste is done
		waitFor(FileOperator::isClipBoardEmpty);
		assertTrue(new File(to, "d/x.txt").exists() && !new File(from, "d").exists());
		assertFalse(new File(from, "a.txt").exists());

		final LegacyPageData<?> page = pageAt(lister, to.getPath());
		waitFor(() -> names(page).equals(Arrays.asList("d", "a.txt")));
		((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(0, true);
		FileOperator.CopyCutProcess(page.getCurrentProvider(), false);
		tap(page, "d");
		FileOperator.PasteProcess(pageAt(lister, new File(to, "d").getPath()).getCurrentProvider());
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals(Arrays.asList("x.txt"), Arrays.asList(new File(to, "d").list()));
	}
}
