/*
 * SwipeRefreshLayout that never intercepts touch events, so touch streams go to its children
 * instead of being taken over by the refresh gesture.
 */
package obbetra.filexpert.view.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FeSwipeRefreshLayout extends SwipeRefreshLayout {
    public FeSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
