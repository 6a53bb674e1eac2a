package com.valvolio.lib.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons whose last child is the menu button: a click on it toggles
 * the expanded state. Which buttons show is left to the owner, which sets their visibility.
 */
public class FloatingActionMenu extends LinearLayout {
    private boolean expanded;
    private boolean closedOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View toggle = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        if (toggle != null) {
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        collapse(true);
                    } else {
                        expand();
                    }
                }
            });
        }
    }

    public void expand() {
        expanded = true;
    }

    public void collapse(boolean animate) {
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closedOnTouchOutside && expanded && event.getAction() == MotionEvent.ACTION_DOWN) {
            collapse(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
