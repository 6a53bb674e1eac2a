package obbetra.filexpert.activity;

import obbetra.filexpertcore.widgets.TabPageListener;

/** Switches the main screen's list state to the tab paged to, and tells the screen. */
class TabPageChangeListener implements TabPageListener {
	private final FeMainActivityBase activity;

	TabPageChangeListener(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.selectPage(position);
		activity.onPageChanged(position);
		if (position < activity.pageTitles.size()) {
			activity.onTabSelected(activity.pageTitles.get(position));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		activity.onPageStateChanged(state);
	}
}
