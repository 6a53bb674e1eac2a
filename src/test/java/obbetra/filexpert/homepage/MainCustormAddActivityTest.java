package obbetra.filexpert.homepage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainCustormAddActivityTest {

	private static boolean onHome(android.content.Context context, int id) {
		Cursor cursor = context.getContentResolver().query(HomeView.HOME_URI, null, "contentid = ?",
				new String[] { String.valueOf(id) }, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	@Test
	public void homeButtonOpensTheChoiceWhichAddsAndRemovesEntries() {
		MainClassActivity main = Robolectric.buildActivity(MainClassActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MainFragment home = (MainFragment) main.fragments.get(0);
		home.getView().findViewById(R.id.entry_add).performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		while (!MainCustormAddActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(main).getNextStartedActivity();
		}
		assertTrue(intent.getIntegerArrayListExtra("selected").contains(3));

		MainCustormAddActivity add = Robolectric.buildActivity(MainCustormAddActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView tools = add.fragments.get(0).getView().findViewById(R.id.expand_tools);
		MainCustormAdapter toolsAdapter = (MainCustormAdapter) tools.getExpandableListAdapter();
		CategoryItem analysis = (CategoryItem) toolsAdapter.getChild(0, 0);
		View row = toolsAdapter.getChildView(0, 0, false, null, tools);

		row.performClick();
		assertTrue(onHome(add, analysis.getId()));
		assertTrue(add.getSelectedIds().contains(analysis.getId()));
		toolsAdapter.getChildView(0, 0, false, null, tools).performClick();
		assertFalse(onHome(add, analysis.getId()));

		ExpandableListView categories = add.fragments.get(0).getView().findViewById(R.id.expand_category);
		MainCustormAdapter categoryAdapter = (MainCustormAdapter) categories.getExpandableListAdapter();
		categoryAdapter.getChildView(0, 1, false, null, categories).performClick();
		assertFalse(onHome(add, 3));

		// back on the home tab, the entries read again
		home.refresh();
		android.widget.GridView grid = home.getView().findViewById(R.id.entry_grid);
		assertEquals(MainCustormFragment.categoryIds.length - 1, grid.getAdapter().getCount());
	}
}
