/*
 * ScrollView that takes over a touch stream as soon as the finger has moved vertically past the
 * system touch slop, so children stop receiving it and the view scrolls; other events follow the
 * normal ScrollView rules.
 */
package obbetra.filexpert.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private int downY;
    private int touchSlop;

    public MyScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    public MyScrollView(Context context,
                        AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so the reference point does not shift as the content moves.
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // Horizontal movement is ignored; only vertical distance counts.
                if (Math.abs(moveY - downY) > touchSlop)
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
