package obbetra.filexpert.activity.search;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void theSearchRouteOpensOneSearchTab() {
		String uri = "content://obbetra.filexpertcore.contentprovider.search";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("?searchuri", uri);
		intent.putExtra("contentprovider_uri", uri);
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, activity.viewPager.getAdapter().getCount());
		assertTrue(activity.getCurrentFragment() instanceof SearchFragment);
	}
}
