/*
 * Wraps a GradientDrawable and caches its stroke width and color, because setStroke takes both at
 * once; each setter reapplies the stroke using the other cached value.
 */
package obbetra.filexpert.view.customview.progressbutton;

import android.graphics.drawable.GradientDrawable;

public class StrokeHolder {

    private GradientDrawable drawable;
    /**
     * Both start at 0, so setting only the width draws a stroke with color 0, which is fully
     * transparent.
     */
    private int strokeWidth, strokeColor;

    public StrokeHolder(GradientDrawable drawable) {
        this.drawable = drawable;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        drawable.setStroke(strokeWidth, getStrokeColor());
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        drawable.setStroke(getStrokeWidth(), strokeColor);
    }

    public GradientDrawable getDrawable() {
        return drawable;
    }
}
