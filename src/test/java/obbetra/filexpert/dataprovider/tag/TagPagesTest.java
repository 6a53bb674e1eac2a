package obbetra.filexpert.dataprovider.tag;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.valvolio.tag.TagManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dataprovider.tag.tagitem.TagItemDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagPagesTest {

	/** A new tag given to a file shows on the class page's tag entry, and opening it lists the file. */
	@Test
	public void taggedFileIsListedUnderItsTag() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "tags");
		dir.mkdirs();
		File keep = new File(dir, "keep.txt");
		write(keep, 3);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();
		waitFor(lister::isListerShown);
		pageAt(lister, dir.getPath());

		// The new-tag dialog's OK: the tag is stored, then the file is filed under the tag picked.
		TagManager.addNewTagToDB("Work", lister, new ArrayList<String>(Arrays.asList(keep.getPath())), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		lister.gotoDirGeneric(ClassDataProvider.MyDocsURL, DIR_ENTER_MODE.FORWARD, 12);
		final LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
		tap(page, lister.getString(R.string.tag));
		waitFor(() -> page.getCurrentProvider() instanceof TagDataProvider
				&& page.getCurrentProvider().getContentsNames().contains("Work"));
		// This list has a pull-to-refresh header row, so the tag at index i is at position i + 1.
		tap(page, "Work");
		waitFor(() -> page.getCurrentProvider() instanceof TagItemDataProvider
				&& names(page).equals(Arrays.asList("keep.txt")));
	}
}
