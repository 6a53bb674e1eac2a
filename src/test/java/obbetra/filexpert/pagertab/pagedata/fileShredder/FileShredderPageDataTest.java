package obbetra.filexpert.pagertab.pagedata.fileShredder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileShredderPageDataTest {

	private FileLister lister;

	/** The tool page's file shredder, once bought: a file picked in its dialog is overwritten and gone. */
	@Test
	public void shredsThePickedFile() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Environment.getExternalStorageDirectory();
		final File secret = new File(dir, "secret.txt");
		try (FileOutputStream out = new FileOutputStream(secret)) {
			out.write(new byte[3000]);
		}
		// the purchase cache, as the store leaves it after the shredder is bought
		FeApp.getSettings().setPurchaseTagData("[{\"FunName\":\""
				+ FeFunctionSwitch.FE_FUNCTION_NAME.FILESHREDER.toString().toLowerCase() + "\"}]");
		openShredder();
		waitFor(() -> lister.getCurrentPageData() instanceof FileShredderPageData);
		final Object empty = lister.getCurrentPageData();
		lister.findViewById(R.id.btn_pad_click).performClick();

		// "choose file" opens the picker; the user goes to the folder and ticks the file
		Intent pick = shadowOf(lister).getNextStartedActivity();
		FileSherrederDialog picker = Robolectric.buildActivity(FileSherrederDialog.class, pick).setup().get();
		picker.loadDirectory(dir.getPath());
		int row = picker.fileList.indexOf(secret.getPath());
		ListView list = (ListView) picker.dialog.findViewById(R.id.fileListView);
		LinearLayout view = (LinearLayout) list.getAdapter().getView(row, null, list);
		((CheckBox) view.getChildAt(0)).setChecked(true);
		picker.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> lister.getCurrentPageData() != empty && lister.findViewById(R.id.btn_pad_click) != null);
		lister.findViewById(R.id.btn_pad_click).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !secret.exists());
	}

	/** Unpaid, the shredder entry offers the purchase instead of the page. */
	@Test
	public void unpaidShredderStaysClosed() {
		openShredder();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(lister.getCurrentPageData() instanceof FileShredderPageData);
	}

	private void openShredder() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		lister = Robolectric.buildActivity(FileLister.class, launcher).setup().visible().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ToolURL, DIR_ENTER_MODE.FORWARD, 12);
		LegacyPageData<?> tools = pageAt(lister, ClassDataProvider.ToolURL);
		tap(tools, lister.getString(R.string.file_shredder));
	}
}
