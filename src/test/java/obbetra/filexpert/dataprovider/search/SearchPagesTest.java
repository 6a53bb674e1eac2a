package obbetra.filexpert.dataprovider.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;

@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest {

	/** A name searched in a folder's page (#36) lists the matching files of the folder and its subfolders. */
	@Test
	public void searchListsMatchingFiles() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "finds");
		new File(dir, "sub").mkdirs();
		write(new File(dir, "keep.txt"), 3);
		write(new File(dir, "sub/keeper.log"), 3);
		write(new File(dir, "other.txt"), 3);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();
		waitFor(lister::isListerShown);
		final LegacyPageData<?> page = pageAt(lister, dir.getPath());
		SearchProcess.startSearch(page, "keep");
		waitFor(() -> {
			java.util.List<String> found = names(page);
			java.util.Collections.sort(found);
			return found.equals(Arrays.asList("keep.txt", "keeper.log"));
		});
	}
}
