package me.relex.viewpagerheaderscrolldemo.widget;

import android.view.MotionEvent;

/** What TouchCallbackLayout hands its touches to. */
public interface TouchEventListener {
	boolean onInterceptTouchEvent(MotionEvent ev);

	boolean onTouchEvent(MotionEvent ev);
}
