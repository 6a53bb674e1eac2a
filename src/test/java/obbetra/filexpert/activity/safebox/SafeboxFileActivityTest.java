package obbetra.filexpert.activity.safebox;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.DetailActivity;
import obbetra.filexpert.activity.favorite.FavFileActivityTest;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivity;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivityTest;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpertcore.settings.SettingsStore;

import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.draw;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.homeWithSafebox;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.next;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.start;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.tapSafebox;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MainClassActivity safe box's files, from the home tab's "Safebox" entry. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxFileActivityTest {

	/** A photo put in the box as the MainActivity copy into it does; the box opened on its gallery tab. */
	private static SafeboxFileActivity boxWithPhoto(CachedFile stored) throws Exception {
		stored.countChildren(false); // as the MainActivity copy into the box creates it, then writes it
		OutputStream out = stored.openOutputStream();
		out.write("original photo bytes".getBytes("UTF-8"));
		out.close();
		SafeBoxDatabase.getInstance().saveBoxPath("[(0&0), (0&1), (0&2), (1&2)]");
		SafeboxLoginActivity login = start(SafeboxLoginActivity.class, tapSafebox(homeWithSafebox()));
		draw(login, 0, 1, 2, 5);
		SafeboxFileActivity box = start(SafeboxFileActivity.class, next(login, SafeboxFileActivity.class));
		assertEquals(Arrays.asList("photo.jpg"), titles(box, 1, 1));
		return box;
	}

	private static View row(SafeboxFileActivity box) {
		return box.fragments.get(1).getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
	}

	/** A tap on a box file's row hands the app chosen its decrypted copy. */
	@Test
	public void aFileTappedInTheBoxOpensDecrypted() throws Exception {
		SafeboxFileActivity box = boxWithPhoto(new CachedFile("/photo.jpg"));
		row(box).performClick();
		Intent chooser = null;
		for (int i = 0; i < 200 && (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			chooser = shadowOf(box).getNextStartedActivity();
		}
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("original photo bytes", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	/** A box file's detail screen, from its row's long-press and the footer's Detail: "move out from safebox" into a folder picked gives back the original bytes. */
	@Test
	public void aFileMovedOutOfTheBoxIsBackDecrypted() throws Exception {
		CachedFile stored = new CachedFile("/photo.jpg");
		File folder = new File(Environment.getExternalStorageDirectory(), "out");
		folder.mkdirs();
		SafeboxFileActivity box = boxWithPhoto(stored);

		row(box).performLongClick();
		box.getFooterLayout().findViewById(R.id.footer_detail).performClick();
		DetailActivity detail = start(DetailActivity.class, next(box, DetailActivity.class));
		FavFileActivityTest.tapAction(detail, 9);
		FileCopyToActivityTest.pick(next(detail, FileCopyToActivity.class), "out");
		assertEquals("original photo bytes", new String(Files.readAllBytes(new File(folder, "photo.jpg").toPath()), "UTF-8"));
		assertTrue(new CachedFile("/").listChildren(true).isEmpty());
		assertFalse(new File(stored.getSafeBox().getLocalPath()).exists());
	}

	/** With the box's sort order saved as descending ("safeboxSortOrder" false), its files list from Z to A. */
	@Test
	public void theSavedSortOrderOrdersTheBoxList() throws Exception {
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("safeboxSortOrder", false);
		new CachedFile("/album.jpg").countChildren(false);
		new CachedFile("/photo.jpg").countChildren(false);
		SafeBoxDatabase.getInstance().saveBoxPath("[(0&0), (0&1), (0&2), (1&2)]");
		SafeboxLoginActivity login = start(SafeboxLoginActivity.class, tapSafebox(homeWithSafebox()));
		draw(login, 0, 1, 2, 5);
		try {
			assertEquals(Arrays.asList("photo.jpg", "album.jpg"), titles(start(SafeboxFileActivity.class, next(login, SafeboxFileActivity.class)), 1, 2));
		} finally {
			SafeBoxDatabase.getInstance().deleteByPath("/album.jpg"); // the box's records outlive a test; the others expect photo.jpg alone
		}
	}
}
