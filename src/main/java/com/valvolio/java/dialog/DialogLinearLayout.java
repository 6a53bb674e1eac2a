/*
 * Caps a LinearLayout's measured size by the current display. Each constructor calls initResources
 * to cache the display, the resources and the margin that every measure pass reads. onMeasure
 * first refreshes the minimum width as a resource percentage of the display width. measureDialog
 * then measures with AT_MOST width and height limits taken from the display size, the margin and
 * the visible window frame.
 */
package com.valvolio.java.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import org.holoeverywhere.widget.LinearLayout;

import obbetra.filexpert.R;

/**
 * @description [dialog线性布局]
 */
public class DialogLinearLayout extends LinearLayout {
    /**
     * Last minimum width applied, starting at 0; kept so that setMinimumWidth is called only when
     * the computed value changes, such as after a rotation.
     */
    private int minWidth;
    private int margin;
    private Display display;
    private Resources resources;

    public DialogLinearLayout(Context context) {
        super(context);
        initResources();
    }

    public DialogLinearLayout(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initResources();
    }

    public DialogLinearLayout(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        initResources();
    }

    /**
     * Runs from every constructor, so display, resources and margin are set before the first
     * onMeasure reads them. The int cast turns the margin dimension into whole pixels and drops
     * any fraction.
     */
    private void initResources() {
        resources = getContext().getResources();
        display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        margin = (int) resources.getDimension(R.dimen.dialog_margin);
    }

    private int getMinWidth() {
        return minWidth;
    }

    /**
     * Caps the dialog at a fraction of the display. On any measuring exception it falls back to
     * the parent's specs widthMeasureSpec and heightMeasureSpec.
     */
    private void measureDialog(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = display.getWidth();
        int orientation = getResources().getConfiguration().orientation;
        int widthSpec;
        // For example, 1280 px wide with a 16 px margin gives 1280/3*2
        // - 32 = 426*2 - 32 = 820 px. The integer division runs before the multiply.
        if (screenWidth > 500 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth / 3 * 2 - margin * 2,
                                                 android.view.View.MeasureSpec.AT_MOST);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth - margin * 2, View.MeasureSpec.AT_MOST);
        }
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // The height limit subtracts the top of the visible window frame as well as a margin on
        // each side: a 1280 px tall display with the frame starting at 48 and a 16 px margin gives
        // 1280 - 48 - 32 = 1200 px.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(display.getHeight() - rect.top - margin * 2,
                                             android.view.View.MeasureSpec.AT_MOST);
        setMeasuredDimension(0xffffff & widthSpec, 0xffffff & heightSpec);
        try {
            super.onMeasure(widthSpec, heightSpec);
        } catch (Exception _ex) {
            // fall back to the specs given by the parent
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Width is multiplied by the percentage before dividing by 100 so precision is kept: 720 px at
     * 65 gives 46800 / 100 = 468 px, where dividing first would give 7 * 65 = 455.
     */
    private void updateMinimumWidth() {
        int displayWidth = display.getWidth();
        int percentage = resources.getInteger(R.integer.dialog_min_width_percentage);
        int minimumWidth = (displayWidth * percentage) / 100;
        if (getMinWidth() != minimumWidth) {
            minWidth = minimumWidth;
            setMinimumWidth(minimumWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The minimum width is refreshed first so that the measuring inside measureDialog already
        // uses the new value.
        updateMinimumWidth();
        measureDialog(widthMeasureSpec, heightMeasureSpec);
    }
}
