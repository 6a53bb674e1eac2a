/*
 * Draws one filled, anti-aliased circle whose colour comes from index 0 of the CircleLayout
 * styleable, or from a colour resource if that is absent. The circle is centred at half the view's
 * width on both axes and uses that same value as its radius, so only the width sets its size.
 * setColor replaces the colour and asks for a redraw through postInvalidate.
 */
package obbetra.filexpert.view.customview.circleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import obbetra.filexpert.AppStyleables;
import obbetra.filexpert.R;

public class CircleLayout extends View {

  private int color;
  private Paint paint = new Paint();

  public CircleLayout(Context context) {
    this(context, null);
  }

  public CircleLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    /**
     * 获得我们所定义的自定义样式属性
     */
    TypedArray a = context.obtainStyledAttributes(attrs,
        AppStyleables.StyleableIds.CircleLayout);
    color = a.getColor(0, context.getResources().getColor(R.color.f7));
    a.recycle();
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Height is never read: with width 80 the circle sits at (40, 40) with radius 40, whatever the
    // view's height.
    int centre = getWidth() / 2;
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setAntiAlias(true);
    canvas.drawCircle(centre, centre, centre, paint);

  }

  public void setColor(int color) {
    this.color = color;
    postInvalidate();
  }
}
