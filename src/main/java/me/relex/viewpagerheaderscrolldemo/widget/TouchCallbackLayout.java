/*
 * Hands touch interception and touch handling to an outside listener when one is set, and
 * otherwise behaves as a plain FrameLayout. The listener's return value becomes the layout's
 * answer, so returning true from its onInterceptTouchEvent takes the gesture away from the child
 * views.
 */
package me.relex.viewpagerheaderscrolldemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchCallbackLayout extends FrameLayout {

    private TouchEventListener touchListener;

    /**
     * Passing null restores the default FrameLayout handling; a new listener takes effect from the
     * next event.
     */
    public void setTouchEventListener(TouchEventListener eventListener) {
        this.touchListener = eventListener;
    }

    public TouchCallbackLayout(Context context) {
        super(context);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.touchListener != null
                ? this.touchListener.onInterceptTouchEvent(ev)
                : super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.touchListener != null
                ? this.touchListener.onTouchEvent(ev)
                : super.onTouchEvent(ev);
    }
}
