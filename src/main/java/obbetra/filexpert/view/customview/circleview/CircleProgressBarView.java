/*
 * Draws a circular progress indicator in layered passes that share one Paint: a base ring or disc,
 * an optional centred status icon, percentage or custom text, and then a progress arc or sector.
 * The constructor reads colours, sizes, max and flags from the RoundProgressBar styleable.
 * setProgress and setStatus call postInvalidate, so they can be driven from a worker thread. The
 * other setters only store values for the next redraw. progressStyle 0 gives a stroked arc with
 * text, and 1 gives a filled pie sector with no text.
 */
package obbetra.filexpert.view.customview.circleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import obbetra.filexpert.AppStyleables;
import obbetra.filexpert.R;

/**
 * 功能描述：自定义环形进度条视图
 */
public class CircleProgressBarView extends View {

  // 设置圆环颜色,进度颜色,进度
  private int circleColor, circleProgressColor, textColor;
  private long max, progress;
  private float roundWidth;
  private float textSize;
  private boolean showText;
  private boolean showIcon;
  // 圆环样式：空心，实心
  private int progressStyle = 0;
  private boolean strokeOnly;
  private String customText;
  private int status = 0;
  private Paint paint = new Paint();

  public CircleProgressBarView(Context context) {
    this(context, null);
  }

  public CircleProgressBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    /**
     * 获得我们所定义的自定义样式属性
     */
    TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
        AppStyleables.StyleableIds.RoundProgressBar);
    // Indexes 0 to 9 follow the RoundProgressBar styleable order. The plain defaults 20 and 5 are
    // pixels, and max defaults to 100.
    circleColor = mTypedArray.getColor(0, Color.RED);
    circleProgressColor = mTypedArray.getColor(1, Color.GREEN);
    textColor = mTypedArray.getColor(3, Color.GREEN);
    textSize = mTypedArray.getDimension(4, 20);
    roundWidth = mTypedArray.getDimension(2, 5);
    max = mTypedArray.getInteger(5, 100);
    showText = mTypedArray.getBoolean(6, true);
    showIcon = mTypedArray.getBoolean(7, true);
    progressStyle = mTypedArray.getInt(8, 0);
    strokeOnly = mTypedArray.getBoolean(9, false);
    mTypedArray.recycle();
  }

  public int getCricleColor() {
    return circleColor;
  }

  public void setCricleColor(int cricleColor) {
    this.circleColor = cricleColor;
  }

  public int getCricleProgressColor() {
    return circleProgressColor;
  }

  public void setCricleProgressColor(int cricleProgressColor) {
    this.circleProgressColor = cricleProgressColor;
  }

  public void setCustomText(String text) {
    this.customText = text;
  }

  public synchronized long getMax() {
    return max;
  }

  public synchronized void setMax(long max) {
    if (max < 0) {
      throw new IllegalArgumentException("max not less than 0");
    }
    this.max = max;
  }

  public synchronized long getProgress() {
    return progress;
  }

  /**
   * Negative values throw, and values above max are clamped, so with max 100 a call with 150
   * stores 100. Each accepted value triggers a redraw.
   */
  public synchronized void setProgress(long progress) {
    if (progress < 0) {
      throw new IllegalArgumentException("progress not less than 0");
    }
    if (progress > max) {
      progress = max;
    }
    if (progress <= max) {
      this.progress = progress;
      postInvalidate();
    }
  }

  public float getRoundWidth() {
    return roundWidth;
  }

  public void setRoundWidth(float roundWidth) {
    this.roundWidth = roundWidth;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
    postInvalidate();
  }

  public int getTextColor() {
    return textColor;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public float getTextSize() {
    return textSize;
  }

  public void setTextSize(float textSize) {
    this.textSize = textSize;
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int centre = getWidth() / 2; // 获取圆心的x坐标
    // Insetting by half the stroke keeps the ring inside the view: width 200 and roundWidth 10
    // give centre 100 and radius 95, so the stroke spans 90 to 100 from the centre.
    int radius = (int) (centre - roundWidth / 2); // 圆环的半径
    paint.setColor(circleColor); // 设置圆环的颜色
    if (strokeOnly) {
      paint.setStyle(Style.STROKE);
    } else {
      paint.setStyle(Style.FILL_AND_STROKE);
    }
    paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
    paint.setAntiAlias(true); // 消除锯齿
    canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

    // The icon is decoded on every draw, drawn centred with the shared paint and recycled straight
    // after. A status of 0 picks one drawable, and any other value picks the other.
    if (showIcon) {
      // 设置图标
      Bitmap bmp;
      if (status == 0) {
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no);
      } else {
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.nu);
      }
      canvas.drawBitmap(bmp, centre - bmp.getWidth() / 2, centre - bmp.getHeight() / 2, paint);
      bmp.recycle();
    }

    /**
     * 画进度百分比
     */
    if (max > 0) {
      // Stroke width 0 stops the text glyphs being thickened by the ring's stroke width, which is
      // still set in the shared paint.
      paint.setStrokeWidth(0);
      paint.setColor(textColor);
      paint.setTextSize(textSize);
      paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
      if (showText && progressStyle == 0) {
        // Non-empty custom text replaces the percentage. Putting the baseline at centre plus half
        // the text size roughly centres the text vertically.
        if (!TextUtils.isEmpty(this.customText)) {
          float textWidth = paint.measureText(this.customText);
          canvas.drawText(this.customText, centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
        } else {
          // Float division is truncated to int: progress 1 of max 3 shows 33%, and anything under
          // 1% yields 0, which draws no text at all.
          int percent = (int) (((float) this.progress / (float) this.max) * 100);
          float textWidth = paint.measureText(percent + "%");
          if (percent != 0) {
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
          }
        }
      }
    }

    // Colour and stroke width are reset here because the text pass changed both.
    paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
    paint.setColor(circleProgressColor); // 设置进度的颜色
    RectF oval = new RectF(centre - radius, centre - radius, centre
        + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

    // The sweep is computed in long arithmetic before it widens to float, so it truncates: 25 of
    // 100 sweeps 90 degrees, and 1 of 7 sweeps 51. Style 0 strokes an open arc along the ring.
    // Style 1 fills a sector to the centre and is skipped at zero progress. Any other style draws
    // no progress.
    if (max > 0) {
      switch (progressStyle) {
        case 0:
        paint.setStyle(Style.STROKE);
        // 根据进度画圆弧
        canvas.drawArc(oval, 269, 360 * this.progress / max, false, paint);
        break;
        case 1:
        paint.setStyle(Style.FILL_AND_STROKE);
        if (progress != 0) // 根据进度画圆弧
        {
          canvas.drawArc(oval, 269, 360 * this.progress / max, true, paint);
        }
        break;
        default:
        break;
      }
    }
  }
}
