package obbetra.filexpert.activity.safebox;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import obbetra.filexpert.activity.DetailActivity;
import obbetra.filexpert.activity.favorite.FavFileActivityTest;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivity;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivityTest;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpertcore.contentprovider.safebox.SafeFileContentProviderContract;

import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.draw;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.homeWithSafebox;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.next;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.start;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.tapSafebox;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The G2 safe box's files (#33), from the home tab's "Safebox" entry. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxFileActivityTest {

	/** A box file's detail screen: "move out from safebox" into a folder picked gives back the original bytes. */
	@Test
	public void aFileMovedOutOfTheBoxIsBackDecrypted() throws Exception {
		CachedFile stored = new CachedFile("/photo.jpg");
		stored.countChildren(false); // as the G3 copy into the box creates it, then writes it
		OutputStream out = stored.openOutputStream();
		out.write("original photo bytes".getBytes("UTF-8"));
		out.close();
		File folder = new File(Environment.getExternalStorageDirectory(), "out");
		folder.mkdirs();
		SafeBoxDatabase.getInstance().saveBoxPath("[(0&0), (0&1), (0&2), (1&2)]");
		SafeboxLoginActivity login = start(SafeboxLoginActivity.class, tapSafebox(homeWithSafebox()));
		draw(login, 0, 1, 2, 5);
		SafeboxFileActivity box = start(SafeboxFileActivity.class, next(login, SafeboxFileActivity.class));
		assertEquals(Arrays.asList("photo.jpg"), titles(box, 1, 1));

		DetailActivity detail = start(DetailActivity.class, new Intent(box, DetailActivity.class)
				.putExtra("file_uri", SafeFileContentProviderContract.buildLocalFilePath("/photo.jpg")));
		FavFileActivityTest.tapAction(detail, 9);
		FileCopyToActivityTest.pick(next(detail, FileCopyToActivity.class), "out");
		assertEquals("original photo bytes", new String(Files.readAllBytes(new File(folder, "photo.jpg").toPath()), "UTF-8"));
		assertTrue(new CachedFile("/").listChildren(true).isEmpty());
		assertFalse(new File(stored.getSafeBox().getLocalPath()).exists());
	}
}
