package obbetra.filexpert.activity.local;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivity;
import obbetra.filexpertcore.ContentListFragmentBase;

import static obbetra.filexpert.activity.local.LocalFileScreen.STORAGE;
import static obbetra.filexpert.activity.local.LocalFileScreen.footer;
import static obbetra.filexpert.activity.local.LocalFileScreen.openFromHomeTab;
import static obbetra.filexpert.activity.local.LocalFileScreen.row;
import static obbetra.filexpert.activity.local.LocalFileScreen.showStorageTab;
import static obbetra.filexpert.activity.local.LocalFileScreen.title;
import static obbetra.filexpert.activity.local.LocalFileScreen.waitForRows;
import static obbetra.filexpert.activity.local.LocalFileScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copy and paste through the MainClassActivity local files screen's footers. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilePasteTest {

	@Test
	public void twoCopiedFilesArePastedInAnotherFolder() throws Exception {
		write(new File(STORAGE, "x.txt"), 10);
		write(new File(STORAGE, "y.txt"), 20);
		new File(STORAGE, "Dest").mkdirs();
		LocalFileActivity activity = openFromHomeTab();
		ContentListFragmentBase tab = showStorageTab(activity);
		RecyclerView list = waitForRows(tab, 3);

		row(list, "x.txt").performLongClick();
		row(list, "y.txt").performClick();
		footer(activity, R.id.footer_copy).performClick();
		assertEquals(activity.getString(R.string.paste) + " (2)",
				((Button) footer(activity, R.id.footer_paste)).getText().toString());

		row(list, "Dest").performClick();
		waitForRows(tab, 0);
		footer(activity, R.id.footer_paste).performClick();
		ShadowActivity.IntentForResult paste = shadowOf(activity).getNextStartedActivityForResult();
		FileCopyToActivity dialog = Robolectric.buildActivity(FileCopyToActivity.class, paste.intent).setup().get();
		dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).receiveResult(paste.intent, shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());

		list = waitForRows(tab, 2);
		assertEquals("x.txt", title(list, 0));
		assertEquals("y.txt", title(list, 1));
		assertEquals(20, new File(STORAGE, "Dest/y.txt").length());
		assertTrue(new File(STORAGE, "x.txt").exists());
		assertTrue(activity.getPasteList().isEmpty());
		assertEquals(null, footer(activity, R.id.footer_paste));
	}
}
