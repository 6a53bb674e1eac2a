package obbetra.filexpert.activity.splash;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RollTableActivityTest {

	@Test
	public void introPagesEndWithTheStartButton() {
		RollTableActivity roll = Robolectric.buildActivity(RollTableActivity.class).setup().get();
		ViewPager pager = roll.findViewById(R.id.guidePages);

		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, roll.indicators.length);
		pager.setCurrentItem(2);
		assertFalse(roll.isFinishing());

		roll.pageViews.get(2).findViewById(R.id.pagethree_btn).performClick();
		assertTrue(roll.isFinishing());
	}

	@Test
	public void backClosesTheGuide() {
		RollTableActivity roll = Robolectric.buildActivity(RollTableActivity.class).setup().get();
		roll.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(roll.isFinishing());
	}
}
