/* Stand-in for the ViewPagerHeaderScroll library's header helper (shrunk name b.c): follows
 * vertical drags over the pager and reports them to its d listener, so the header above the
 * pager can slide away and back. */
package me.relex.viewpagerheaderscrolldemo.b;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class c {
	private final d listener;
	private final int touchSlop;
	private final int minFlingVelocity;
	private boolean headerExpanded;
	private boolean dragging;
	private float initialY;
	private float lastY;
	private VelocityTracker velocityTracker;

	public c(Context context, d listener, boolean headerExpanded) {
		this.listener = listener;
		this.headerExpanded = headerExpanded;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/** Intercept test: a vertical drag the list does not take, towards where the header can go. */
	public boolean a(MotionEvent ev, int headerHeight) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = ev.getY();
			dragging = false;
			track(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - initialY;
			if (!dragging && Math.abs(dy) > touchSlop && !listener.a(ev)
					&& (dy < 0 ? headerExpanded : !headerExpanded)) {
				dragging = true;
				listener.a(initialY);
			}
			track(ev);
			return dragging;
		default:
			return dragging;
		}
	}

	/** Touch while dragging the header. */
	public boolean a(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				listener.a(ev.getY(), ev.getY() - lastY, ev);
			}
			lastY = ev.getY();
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				float velocity = 0;
				if (velocityTracker != null) {
					velocityTracker.computeCurrentVelocity(1000);
					velocity = velocityTracker.getYVelocity();
				}
				listener.a(Math.abs(velocity) > minFlingVelocity, velocity);
			}
			a();
			return true;
		default:
			return dragging;
		}
	}

	/** Ends the drag in progress. */
	public void a() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	public boolean b() {
		return headerExpanded;
	}

	public float c() {
		return initialY;
	}

	public float d() {
		return lastY;
	}

	public void a(boolean expanded) {
		headerExpanded = expanded;
	}

	private void track(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}
}
