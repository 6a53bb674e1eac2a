/*
 * Draws a TextView with a rectangular outline over its normal content, using a 3-pixel stroke
 * whose color comes from resources.
 */
package obbetra.filexpert.sqloperation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import obbetra.filexpert.R;

public class BorderTextView extends TextView {

    //填充
    private Paint fillPaint = new Paint();

    //边框
    private Paint strokePaint = new Paint();


    public BorderTextView(Context context) {
        this(context,null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * The other constructors chain into this one, so the stroke paint is configured however the
     * view is created.
     */
    public BorderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);



        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        //边框线颜色
        strokePaint.setColor(getResources().getColor(R.color.f1));


    }

    /**
     * The outline is drawn after super.draw, so it sits on top of the background and text. The
     * stroke is centered on the rectangle's edges, so half of its width falls outside the canvas.
     */
    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        //画边框，只有一个长方形线框
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), strokePaint);

    }

}
