package obbetra.filexpert.pagertab.pagedata.clearcatch;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClearCatchPageDataTest {

	/** The tool page's one-click cleaner deletes the rubbish files (*.tmp, *.bak) and keeps the rest. */
	@Test
	public void cleanerDeletesRubbishFiles() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "work");
		dir.mkdirs();
		final File tmp = write(new File(dir, "a.tmp")), bak = write(new File(dir, "b.bak"));
		File kept = write(new File(dir, "c.txt"));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().visible().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ToolURL, DIR_ENTER_MODE.FORWARD, 12);
		LegacyPageData<?> tools = pageAt(lister, ClassDataProvider.ToolURL);
		tap(tools, lister.getString(R.string.one_click_cleaner));
		waitFor(() -> lister.getCurrentPageData() instanceof ClearCatchPageData
				&& lister.findViewById(R.id.clear_entry_list) != null
				&& ((ViewGroup) lister.findViewById(R.id.clear_entry_list)).getChildCount() == 2);
		lister.findViewById(R.id.btn_pad_click).performClick();
		waitFor(() -> !tmp.exists() && !bak.exists());
		assertTrue(kept.exists());
	}

	private static File write(File f) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(7);
		}
		return f;
	}
}
