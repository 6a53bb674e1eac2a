package obbetra.filexpert.activity.local;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the local files tests do on the screen: open it, wait for its rows, find them, press its keys. */
public final class LocalFileScreen {
	public static final File STORAGE = Environment.getExternalStorageDirectory();

	private LocalFileScreen() {
	}

	/** Runs the UI thread until the list shows count rows (its loader works on another thread). */
	public static RecyclerView waitForRows(ContentListFragmentBase fragment, int count) throws InterruptedException {
		RecyclerView list = fragment.getRecyclerView();
		for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getItemCount());
		layOut(list);
		return list;
	}

	private static void layOut(RecyclerView list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
	}

	public static String title(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_item_title))
				.getText().toString();
	}

	/** The row view of the entry named title. */
	public static View row(RecyclerView list, String title) {
		layOut(list);
		int position = 0;
		while (!title.equals(title(list, position))) {
			position++;
		}
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static void write(File file, int size) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}

	/** The storage's tab, among the volumes' tabs, shown. */
	public static ContentListFragmentBase showStorageTab(LocalFileActivity activity) {
		return showStorageTab(activity, STORAGE);
	}

	/** The tab of the volume at storage shown. */
	public static ContentListFragmentBase showStorageTab(LocalFileActivity activity, File storage) {
		ContentListFragmentBase tab = null;
		for (ContentListFragmentBase fragment : activity.fragments) {
			if (fragment.getTabUri().equals(FeContentProviderContractBase.buildLocalFileString(storage.getPath()))) {
				tab = fragment;
			}
		}
		activity.viewPager.setCurrentItem(activity.fragments.indexOf(tab));
		return tab;
	}

	/** The MainClassActivity home tab's "Internal memory" entry opens the local files screen. */
	public static LocalFileActivity openFromHomeTab() {
		Intent plugin = new Intent(Intent.ACTION_VIEW).putExtra("startCode", 1)
				.setComponent(new ComponentName("obbetra.filexpert", MainClassActivity.class.getName()));
		MainClassActivity main = Robolectric.buildActivity(MainClassActivity.class, plugin).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView home = main.fragments.get(0).getView().findViewById(R.id.entry_grid);
		home.performItemClick(null, 0, 0);
		Intent intent;
		do {
			intent = shadowOf(main).getNextStartedActivity();
		} while (!LocalFileActivity.class.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(LocalFileActivity.class, intent).setup().get();
	}

	public static View footer(LocalFileActivity activity, int id) {
		return activity.getFooterLayout().findViewById(id);
	}

	static void back(LocalFileActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
