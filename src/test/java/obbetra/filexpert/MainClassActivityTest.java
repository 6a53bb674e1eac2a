package obbetra.filexpert;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbetra.filexpert.activity.splash.RollTableActivity;
import obbetra.filexpert.homepage.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainClassActivityTest {

	/** The hand-over a plug-in makes (PluginMainActivity.launchMainActivity). */
	private static Intent pluginIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName("obbetra.filexpert", "obbetra.filexpert.MainClassActivity"));
		intent.putExtra("startCode", 1);
		return intent;
	}

	@Test
	public void pluginHandOverShowsTheFourTabsFilledFromTheirProviders() {
		MainClassActivity main = Robolectric.buildActivity(MainClassActivity.class, pluginIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, main.viewPager.getAdapter().getCount());
		assertEquals(main.getString(R.string.home_page), main.viewPager.getAdapter().getPageTitle(0));
		assertEquals(main.getString(R.string.tools), main.viewPager.getAdapter().getPageTitle(3));

		MainFragment home = (MainFragment) main.fragments.get(0);
		GridView grid = home.getView().findViewById(R.id.entry_grid);
		assertEquals(main.getString(R.string.internal_memory),
				((android.widget.TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.entry_title)).getText().toString());

		// a first start opens the intro pages
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RollTableActivity.class.getName(), started.getComponent().getClassName());
	}
}
