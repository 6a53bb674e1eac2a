package obbetra.filexpert.activity.splash;

import android.support.v4.view.ViewPager;

/** Marks the dot of the page shown. */
class RollPageChangeListener implements ViewPager.OnPageChangeListener {
	private final RollTableActivity activity;

	RollPageChangeListener(RollTableActivity activity) {
		this.activity = activity;
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < activity.indicators.length; i++) {
			activity.indicators[i].setImageResource(i == position
					? android.R.drawable.radiobutton_on_background
					: android.R.drawable.radiobutton_off_background);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
