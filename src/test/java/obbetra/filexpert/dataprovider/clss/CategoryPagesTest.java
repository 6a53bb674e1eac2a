package obbetra.filexpert.dataprovider.clss;

import android.content.Intent;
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
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.compress.CompressedPackageDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;

@RunWith(RobolectricTestRunner.class)
public class CategoryPagesTest {

	/** The class page's compressed-package entry lists the archives found on the storage, and no other file. */
	@Test
	public void compressedPackagePageListsTheArchives() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "stuff");
		dir.mkdirs();
		write(new File(dir, "pack.zip"), 22);
		write(new File(dir, "notes.pdf"), 10);
		write(new File(dir, "photo.jpg"), 10);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);
		final LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
		int entry = page.getCurrentProvider().getContentsNames().indexOf(lister.getString(R.string.compressed_package));
		page.onItemClick(null, null, entry, entry);
		waitFor(() -> page.getCurrentProvider() instanceof CompressedPackageDataProvider
				&& names(page).equals(Arrays.asList("pack.zip")));
	}
}
