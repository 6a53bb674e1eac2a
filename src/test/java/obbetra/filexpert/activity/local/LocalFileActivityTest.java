package obbetra.filexpert.activity.local;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import obbetra.filexpertcore.ContentListFragmentBase;

import static obbetra.filexpert.activity.local.LocalFileScreen.STORAGE;
import static obbetra.filexpert.activity.local.LocalFileScreen.back;
import static obbetra.filexpert.activity.local.LocalFileScreen.showStorageTab;
import static obbetra.filexpert.activity.local.LocalFileScreen.title;
import static obbetra.filexpert.activity.local.LocalFileScreen.waitForRows;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

	@Test
	public void browsesTheStorageIntoAFolderAndBack() throws Exception {
		new File(STORAGE, "Music").mkdirs();
		new File(STORAGE, "Music/song.mp3").createNewFile();
		new File(STORAGE, "notes.txt").createNewFile();

		LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		ContentListFragmentBase tab = showStorageTab(activity);
		RecyclerView list = waitForRows(tab, 2);
		assertEquals("Music", title(list, 0));
		assertEquals("notes.txt", title(list, 1));

		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		list = waitForRows(tab, 1);
		assertEquals("song.mp3", title(list, 0));

		back(activity);
		waitForRows(tab, 2);
	}
}
