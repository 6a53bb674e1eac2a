package obbetra.filexpertcore.widgets;

import android.view.View;

/** What PagerSlidingTabStrip tells of the touches on its tabs. */
public interface TouchEventListener {
	/** A tab other than the selected one was clicked. */
	void onTabClick();

	/** The selected tab was clicked again. */
	void onTabReselect();

	void onTabLongClick(View tab);
}
