/* Stand-in for the ViewPagerHeaderScroll library's drag listener (shrunk name b.d): whether the
 * current page's list takes the drag, and the header drag's start, moves and end. */
package me.relex.viewpagerheaderscrolldemo.b;

import android.view.MotionEvent;

public interface d {
	boolean a(MotionEvent ev);

	void a(float initialY);

	void a(float y, float deltaY, MotionEvent ev);

	void a(boolean fast, float velocityY);
}
