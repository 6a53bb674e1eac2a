package obbetra.filexpert.dataprovider.fav;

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
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.DIR_ENTER_MODE;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;

@RunWith(RobolectricTestRunner.class)
public class FavPagesTest {

	/** A file marked and added with the toolbar's favourite button shows on the class page's favourites entry. */
	@Test
	public void favouriteFromTheToolbarIsListed() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "favs");
		dir.mkdirs();
		write(new File(dir, "keep.txt"), 3);
		write(new File(dir, "other.txt"), 3);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();
		waitFor(lister::isListerShown);
		LegacyPageData<?> page = pageAt(lister, dir.getPath());
		LegacyDataProviderBase files = (LegacyDataProviderBase) page.getCurrentProvider();
		files.setChecked(names(page).indexOf("keep.txt"), true);
		files.onItemClick(R.id.toolbar_file_favorite);

		lister.gotoDirGeneric(ClassDataProvider.MyDocsURL, DIR_ENTER_MODE.FORWARD, 12);
		final LegacyPageData<?> docs = pageAt(lister, ClassDataProvider.MyDocsURL);
		tap(docs, lister.getString(R.string.favourite));
		waitFor(() -> docs.getCurrentProvider() instanceof FavDataProvider
				&& names(docs).equals(Arrays.asList("keep.txt")));
	}
}
