/*
 * Draws a TextView with a 5-pixel vertical line along its right edge, and skips the line when
 * hideDivider is true.
 */
package obbetra.filexpert.sqloperation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import obbetra.filexpert.R;

public class DividerTextView extends TextView {

    //填充
    private Paint fillPaint = new Paint();

    /**
     * Read on every draw. Changing it does not trigger an invalidate, so the change shows on the
     * next redraw.
     */
    public boolean hideDivider = false;

    //边框
    private Paint strokePaint = new Paint();


    public DividerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DividerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);



        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        //边框线颜色
        strokePaint.setColor(getResources().getColor(R.color.f1));


    }

    /**
     * A code-only constructor. It chains with null attrs, so the stroke paint is configured before
     * the flag is set.
     */
    public DividerTextView(Context context, boolean hideDivider) {
        this(context, null);
        this.hideDivider = hideDivider;
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        // The line sits at x = measured width. With the 5-pixel stroke centered there, only its
        // left half lands inside the view's bounds.
        if(!hideDivider)
        canvas.drawLine(getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight(),strokePaint);

    }

}
