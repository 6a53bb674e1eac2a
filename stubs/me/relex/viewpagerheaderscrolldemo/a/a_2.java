/* Stand-in for the ViewPagerHeaderScroll library's list drag test (shrunk name a.a_2). */
package me.relex.viewpagerheaderscrolldemo.a;

import android.view.MotionEvent;
import android.view.View;

public class a_2 {
	/** True while the list can still scroll up, so it takes the drag rather than the header. */
	public boolean a(MotionEvent ev, View list) {
		return list != null && list.canScrollVertically(-1);
	}
}
