package obbetra.filexpertcore.widgets;

import android.support.v4.view.ViewPager;

/** Hears the page changes of the pager under a PagerSlidingTabStrip. */
public interface TabPageListener extends ViewPager.OnPageChangeListener {
}
