/* Stand-in for the ViewPagerHeaderScroll library's list-page callback (shrunk name b.b): a page
 * says whether its list is being dragged, so the header does not take the touch. */
package me.relex.viewpagerheaderscrolldemo.b;

import android.view.MotionEvent;

public interface b {
	boolean a(MotionEvent ev);
}
