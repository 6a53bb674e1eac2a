/*
 * SearchView that consumes every touch delivered to its own onTouchEvent and carries an open flag
 * that callers set and read; nothing in this class changes the flag.
 */
package obbetra.filexpert.view.customview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FeSearchView extends SearchView {
    private boolean isOpen;
    public FeSearchView(Context context) {
        super(context);
    }

    public FeSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true claims the event, so it does not travel further up to the parent.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return true;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
