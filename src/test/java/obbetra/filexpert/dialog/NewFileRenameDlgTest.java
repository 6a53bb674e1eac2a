package obbetra.filexpert.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.popupmenu.Listeners.NewOperateMenu;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main lister's "new" menu (NewOperateMenu, then NewFileDlg) on a local folder.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFileRenameDlgTest {

	private File dir;
	private FileLister lister;

	@Before
	public void openFolder() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "work");
		dir.mkdirs();
		write(new File(dir, "a.txt"), 3);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		lister = Robolectric.buildActivity(FileLister.class, intent).setup().get();
		waitFor(lister::isListerShown);
		pageAt(lister, dir.getPath());
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/** Picks an entry of the "new" menu, types the name into the dialog it opens and presses OK. */
	private void create(int entry, String name) {
		new NewOperateMenu(lister, lister.getCurrentFragment());
		Dialog menu = ShadowDialog.getLatestDialog();
		shadowOf(findList(menu.getWindow().getDecorView())).performItemClick(entry);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.new_dir_et)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNewMenuCreatesAFolderAndAnEmptyFile() {
		create(0, "music");
		waitFor(() -> new File(dir, "music").isDirectory());
		create(1, "b.txt");
		waitFor(() -> new File(dir, "b.txt").isFile());
		assertEquals(0, new File(dir, "b.txt").length());
	}

	@Test
	public void aBadOrTakenNameCreatesNothing() {
		create(0, "x:y");
		create(1, "a.txt");
		assertFalse(new File(dir, "x:y").exists());
		assertEquals(3, new File(dir, "a.txt").length());
		assertEquals(1, dir.list().length);
	}
}
