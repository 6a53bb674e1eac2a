package obbetra.filexpert.dataprovider.recyclebin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinPagesTest {

	private File file;

	/** With "move to recycle bin" as the delete setting, deletes docs/a.txt from its folder's page. */
	private FileLister deleteToTheBin() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		file = new File(dir, "a.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("hello".getBytes("UTF-8"));
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("DeleteOption", 1).commit();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();
		waitFor(lister::isListerShown);
		LegacyPageData<?> page = pageAt(lister, dir.getPath());
		LegacyDataProviderBase files = (LegacyDataProviderBase) page.getCurrentProvider();
		files.setChecked(files.getContentsNames().indexOf("a.txt"), true);
		page.onItemClick(R.id.toolbar_file_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return lister;
	}

	/** Once bought, a file deleted to the bin is listed in the bin page and restored from it. */
	@Test
	public void deletedFileIsListedInTheBinAndRestored() throws IOException {
		// the purchase cache the store leaves once the recycle bin is bought
		FeApp.getSettings().setPurchaseTagData("[{\"FunName\":\""
				+ FeFunctionSwitch.FE_FUNCTION_NAME.RECYLEBIN.toString().toLowerCase() + "\"}]");
		FileLister lister = deleteToTheBin();
		waitFor(() -> !file.exists());

		lister.gotoDirGeneric(ClassDataProvider.MyDocsURL, DIR_ENTER_MODE.FORWARD, 12);
		final LegacyPageData<?> docs = pageAt(lister, ClassDataProvider.MyDocsURL);
		tap(docs, lister.getString(R.string.recycleBin));
		waitFor(() -> docs.getCurrentProvider() instanceof RecycleBinDataProvider
				&& docs.getCurrentProvider().getContentsNames().contains("a.txt"));

		RecycleBinDataProvider bin = (RecycleBinDataProvider) docs.getCurrentProvider();
		bin.setChecked(bin.getContentsNames().indexOf("a.txt"), true);
		docs.onItemClick(R.id.toolbar_recycle_bin_restore);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(file::exists);
		assertEquals(5, file.length());
	}
}
