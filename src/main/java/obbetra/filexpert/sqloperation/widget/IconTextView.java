/*
 * Custom-draws a cell that shows either a centered bitmap or centered text, the text coming from
 * the constructor's String rather than TextView's own text, inside a 3-pixel outline. The size
 * comes from setWidth and setHeight when they have been called. Otherwise onMeasure derives it
 * from the bitmap size plus padding. onDraw centers content using those same width and height
 * fields rather than the view's measured size.
 */
package obbetra.filexpert.sqloperation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.TextView;

import obbetra.filexpert.R;

public class IconTextView extends TextView {



  private Paint strokePaint;
  private Paint textPaint;

  private boolean showIcon = false;
  private String text;
  private Context context;

  public IconTextView(Context context, boolean showIcon, String text) {
    super(context);
    this.context = context;
    this.showIcon = showIcon;
    this.text = text;

    initPaints();
  }

  /**
   * Called from the constructor before any measuring, which matters because onMeasure needs
   * iconBitmap. Paint.setTextSize(50) is in pixels.
   */
  private void initPaints() {


    strokePaint = new Paint();
    textPaint = new Paint();
    textPaint.setTextSize(50);
    strokePaint.setStrokeWidth(3);
    strokePaint.setStyle(Paint.Style.STROKE);
    iconRect = new Rect();
    iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hd);
    textPaint.setColor(getResources().getColor(R.color.f4));
    // 线框颜色
    strokePaint.setColor(getResources().getColor(R.color.f1));
  }

  private Rect textBounds;
  private Rect   iconRect;
  private Bitmap iconBitmap;

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    //边框
    strokePaint.setStrokeWidth(3);
    canvas.drawRect(0, 0, width, height, strokePaint);

    textBounds = new Rect();

    if (showIcon) {

      // 居中显示 icon 图片
      iconRect.left = width / 2 - iconBitmap.getWidth() / 2;
      iconRect.right = width / 2 + iconBitmap.getWidth() / 2;
      iconRect.top = height / 2 - iconBitmap.getHeight() / 2;
      iconRect.bottom = height / 2 + iconBitmap.getHeight() / 2;

      canvas.drawBitmap(iconBitmap, null, iconRect, strokePaint);
    } else {

      if (TextUtils.isEmpty(text)) {

      } else {
        //draw text
        if (TextUtils.isEmpty(text)) {
          return;
        }
        // 居中显示文本
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        strokePaint.setStrokeWidth(5);

        // The x value centres the measured text width. The y value is the baseline, so the glyphs
        // sit above the vertical middle.
        canvas.drawText(text, width / 2 - textBounds.width() * 1f / 2, height / 2, textPaint);
      }
    }
  }


  private boolean widthSet;
  private boolean heightSet;
  private int     width;
  private int     height;

  /**
   * Ignores both measure specs. For example, padding 8 + 8 around a 48-pixel bitmap measures 64 on
   * each axis that has not been fixed by a setter.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    if (!widthSet) width = getPaddingLeft() + getPaddingRight() + iconBitmap.getWidth();
    if (!heightSet) height = getPaddingTop() + getPaddingBottom() + iconBitmap.getHeight();
    setMeasuredDimension(width, height);
  }

  /**
   * Marks the height as fixed, so onMeasure stops deriving it from the bitmap. setWidth does the
   * same for the width.
   */
  @Override
  public void setHeight(int pixels) {
    super.setHeight(pixels);
    heightSet = true;
    height = pixels;
    invalidate();
  }

  @Override
  public void setWidth(int pixels) {
    super.setWidth(pixels);
    widthSet = true;
    width = pixels;
    invalidate();
  }
}
