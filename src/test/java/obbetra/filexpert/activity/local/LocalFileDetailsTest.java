package obbetra.filexpert.activity.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.DetailActivity;
import obbetra.filexpert.activity.DetailAllActivity;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

import static obbetra.filexpert.activity.local.LocalFileScreen.STORAGE;
import static obbetra.filexpert.activity.local.LocalFileScreen.back;
import static obbetra.filexpert.activity.local.LocalFileScreen.footer;
import static obbetra.filexpert.activity.local.LocalFileScreen.openFromHomeTab;
import static obbetra.filexpert.activity.local.LocalFileScreen.row;
import static obbetra.filexpert.activity.local.LocalFileScreen.showStorageTab;
import static obbetra.filexpert.activity.local.LocalFileScreen.title;
import static obbetra.filexpert.activity.local.LocalFileScreen.waitForRows;
import static obbetra.filexpert.activity.local.LocalFileScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The selection footer's details on the MainClassActivity local files screen: one file's own screen, several files' sum. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileDetailsTest {

	/** Opens the screen the app started last, as Android would. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the action titled titleRes in a details screen's action grid. */
	private static void tapAction(Activity details, int titleRes) {
		GridView grid = details.findViewById(R.id.gridView);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, grid);
			if (details.getString(titleRes).equals(((TextView) cell).getText().toString())) {
				grid.performItemClick(cell, i, adapter.getItemId(i));
				return;
			}
		}
	}

	/** Types name into the rename dialog and presses OK. */
	static void rename(DetailActivity details, String name) {
		tapAction(details, R.string.rename);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void oneFilesDetailsRenameAndDeleteItTwoFilesDetailsSumThem() throws Exception {
		write(new File(STORAGE, "a.txt"), 100);
		write(new File(STORAGE, "b.txt"), 200);
		LocalFileActivity activity = openFromHomeTab();
		ContentListFragmentBase tab = showStorageTab(activity);
		RecyclerView list = waitForRows(tab, 2);

		// one file selected: its own details; an empty name is refused, then it is renamed
		row(list, "a.txt").performLongClick();
		footer(activity, R.id.footer_detail).performClick();
		DetailActivity details = next(activity, DetailActivity.class);
		rename(details, " ");
		assertTrue(new File(STORAGE, "a.txt").exists());
		rename(details, "c.txt");
		assertTrue(new File(STORAGE, "c.txt").exists());
		assertTrue(details.isFinishing());
		list = waitForRows(tab, 2);
		assertEquals("b.txt", title(list, 0));
		assertEquals("c.txt", title(list, 1));

		// two files selected: the details of both
		back(activity);
		row(list, "b.txt").performLongClick();
		row(list, "c.txt").performClick();
		footer(activity, R.id.footer_detail).performClick();
		DetailAllActivity all = next(activity, DetailAllActivity.class);
		TextView size = all.findViewById(R.id.tv_content_size);
		for (int i = 0; i < 200 && !size.getText().toString().contains("bytes"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(CommonUtils.formatFileSize(300) + " ( 300 bytes ) ", size.getText().toString());

		// another file deleted from its details screen
		back(activity);
		row(list, "b.txt").performLongClick();
		footer(activity, R.id.footer_detail).performClick();
		details = next(activity, DetailActivity.class);
		tapAction(details, R.string.delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list = waitForRows(tab, 1);
		assertFalse(new File(STORAGE, "b.txt").exists());
		assertEquals("c.txt", title(list, 0));
	}
}
