package obbetra.filexpert;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import obbetra.filexpert.compressor.CompressUtil;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DecompressDlgTest {

	/** The lister's unzip: the dialog offers a folder named after the archive, and Okay extracts the archive there. */
	@Test
	public void okayExtractsIntoTheFolderNamedAfterTheArchive() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "unzip");
		File src = new File(dir, "src");
		src.mkdirs();
		write(new File(src, "x.txt"), 3);
		File zip = new File(dir, "a.zip");
		CompressUtil.zip(new ArrayList<File>(Arrays.asList(src)), zip.getPath(), null);
		FileLister lister = Robolectric.buildActivity(FileLister.class,
				new Intent(RuntimeEnvironment.getApplication(), FileLister.class)).setup().get();
		waitFor(lister::isListerShown);

		lister.decompressProcess(zip);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals(new File(dir, "a").getPath(), ((EditText) dlg.findViewById(R.id.et_zip_path)).getText().toString());
		dlg.findViewById(R.id.dialog_left).performClick();
		waitFor(() -> new File(dir, "a/src/x.txt").length() == 3);
	}
}
