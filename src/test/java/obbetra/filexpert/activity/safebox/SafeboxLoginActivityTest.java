package obbetra.filexpert.activity.safebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.homepage.CategoryItem;
import obbetra.filexpert.homepage.MainCustormAdapter;
import obbetra.filexpert.homepage.MainCustormAddActivity;
import obbetra.filexpert.homepage.MainFragment;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MainClassActivity safe box, from the home tab's "Safebox" entry. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxLoginActivityTest {

	static Intent next(Activity from, Class<?> screen) {
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null;) {
			if (screen.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + screen.getName());
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The home tab, with the safe box entry added from its "+" screen. */
	static MainClassActivity homeWithSafebox() {
		MainClassActivity main = start(MainClassActivity.class, null);
		MainFragment home = (MainFragment) main.fragments.get(0);
		home.getView().findViewById(R.id.entry_add).performClick();
		MainCustormAddActivity add = start(MainCustormAddActivity.class, next(main, MainCustormAddActivity.class));
		ExpandableListView advanced = add.fragments.get(0).getView().findViewById(R.id.expand_advanced);
		MainCustormAdapter adapter = (MainCustormAdapter) advanced.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			if (((CategoryItem) adapter.getChild(0, i)).getId() == 11) {
				adapter.getChildView(0, i, false, null, advanced).performClick();
			}
		}
		home.refresh();
		return main;
	}

	/** Taps the home tab's safe box entry; the screen it starts. */
	static Intent tapSafebox(MainClassActivity main) {
		GridView grid = main.fragments.get(0).getView().findViewById(R.id.entry_grid);
		String title = main.getString(R.string.safe_box);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (title.equals(((TextView) cell.findViewById(R.id.entry_title)).getText().toString())) {
				grid.performItemClick(cell, i, i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError("no safe box entry on the home tab");
	}

	static void draw(Activity activity, int... cells) {
		SafeBoxLockActivityTest.draw(activity.findViewById(R.id.lock_pattern), cells);
	}

	/** Waits for the box tab's list to hold the count of rows; its rows' titles. */
	static List<String> titles(SafeboxFileActivity box, int tab, int count) throws InterruptedException {
		box.viewPager.setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = box.fragments.get(tab).getRecyclerView();
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.list_item_title))
					.getText().toString());
		}
		return titles;
	}

	@Test
	public void theFirstVisitSetsThePatternWhichLaterOpensTheBox() throws InterruptedException {
		// a photo the MainActivity box holds
		new CachedFile("/photo.jpg").countChildren(false);
		MainClassActivity main = homeWithSafebox();
		Intent first = tapSafebox(main);
		assertEquals(SafeboxLockSetupActivity.class.getName(), first.getComponent().getClassName());
		SafeboxLockSetupActivity setup = start(SafeboxLockSetupActivity.class, first);
		draw(setup, 0, 1, 2, 5);
		assertEquals(setup.getString(R.string.draw_psd_again), ((TextView) setup.findViewById(R.id.tv_title)).getText().toString());
		draw(setup, 0, 1, 2, 5);
		assertTrue(setup.isFinishing());
		assertEquals("[(0&0), (0&1), (0&2), (1&2)]", SafeBoxDatabase.getInstance().getBoxPath());

		SafeboxEmailActivity email = start(SafeboxEmailActivity.class, next(setup, SafeboxEmailActivity.class));
		((EditText) email.findViewById(R.id.edit_email)).setText("ann@example.com");
		email.findViewById(R.id.btn_email_ok).performClick();
		assertEquals("ann@example.com", SafeBoxDatabase.getInstance().getEmailPath());
		SafeboxFileActivity box = start(SafeboxFileActivity.class, next(email, SafeboxFileActivity.class));
		assertEquals(5, box.viewPager.getAdapter().getCount());
		assertEquals(box.getString(R.string.gallery), box.viewPager.getAdapter().getPageTitle(1));
		assertEquals(Arrays.asList("photo.jpg"), titles(box, 1, 1));
		assertEquals(0, titles(box, 2, 0).size());

		Intent later = tapSafebox(main);
		assertEquals(SafeboxLoginActivity.class.getName(), later.getComponent().getClassName());
		SafeboxLoginActivity login = start(SafeboxLoginActivity.class, later);
		draw(login, 0, 3, 6, 7);
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.draw_psd_wrong), ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
		draw(login, 0, 1, 2, 5);
		assertTrue(login.isFinishing());
		next(login, SafeboxFileActivity.class);
	}
}
