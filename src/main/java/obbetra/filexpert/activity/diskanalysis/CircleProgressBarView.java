/*
 * Custom view that draws a circular progress ring, with optional centred text, from styled
 * attributes. The constructor reads colours, sizes, max, the text flag and a draw mode, and onDraw
 * works out the ring, the percentage and the arc from max and progress. Mode 0 draws a hollow arc
 * and can show text. Mode 1 draws a filled wedge and never shows text. Progress and max are read
 * and written through synchronized methods, and setProgress calls postInvalidate, so it can be
 * called from a worker thread.
 */
package obbetra.filexpert.activity.diskanalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import obbetra.filexpert.CustomStyleables;

public class CircleProgressBarView extends View {

    private Paint paint;
    // 圆环的颜色
    private int circleColor;
    // 圆环进度的颜色
    private int progressColor;
    // 中间进度百分比的字符串的颜色
    private int textColor;
    // 中间进度百分比的字符串的字体大小
    private float textSize;
    // 圆环的宽度
    private float roundWidth;
    // 最大进度
    private long max;
    // 当前进度
    private long progress;
    // 是否显示中间的进度
    private boolean showText;
    // 自定义的文字
    private String customText;
    // 进度的风格，实心还是空心
    private int doDrawMode = 0;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Styleable indices: 0 ring colour, 1 progress colour, 2 ring width, 3 text colour, 4 text
        // size, 5 max, 6 show text, 7 draw mode.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, CustomStyleables.RoundProgressBar);
        // 获取自定义属性和默认值
        circleColor = mTypedArray.getColor(0, Color.RED);
        progressColor = mTypedArray.getColor(1, Color.GREEN);
        textColor = mTypedArray.getColor(3, Color.GREEN);
        textSize = mTypedArray.getDimension(4, 20);
        roundWidth = mTypedArray.getDimension(2, 5);
        max = mTypedArray.getInteger(5, 100);
        showText = mTypedArray.getBoolean(6, true);
        doDrawMode = mTypedArray.getInt(7, 0);
        mTypedArray.recycle();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // Uses only the width. The ring is centred at (centre, centre) and pulled in by half the
        // stroke. Width 200 with ring width 10 gives centre 100 and radius 95, so the stroke ends
        // at the view edge.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        paint.setColor(circleColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
        /**
         * 画字符
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        // 37 of 200 gives 18.5, which is cut to 18. With max 0, setProgress keeps progress at 0,
        // and 0/0 casts to 0.
        int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        // Text is drawn only in hollow mode, and custom text takes the place of the percentage.
        if (showText && doDrawMode == 0) {
            if (!TextUtils.isEmpty(customText)) {
                float textWidth = paint.measureText(customText);
                // Custom text wider than the ring's diameter is skipped, not clipped.
                if (!(textWidth > radius * 2)) {
                    // The baseline is moved down by half the text size so the text sits near the
                    // vertical centre.
                    canvas.drawText(customText, centre - textWidth / 2, centre + textSize / 2, paint);
                }
            } else {
                float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
                // 0% is measured but never drawn, so an empty ring shows no text.
                if (percent != 0) {
                    canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
                }
            }
        }
        /**
         * 画圆弧 ，画圆环的进度
         */

        // 设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(progressColor); // 设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
        switch (doDrawMode) {
            case 0: {// 空心
                paint.setStyle(Paint.Style.STROKE);
                // Angles run clockwise from 3 o'clock, so 269 starts near 12 o'clock. The sweep
                // uses long integer division, and a zero max gives a 0 sweep. For example, 37 of 200
                // sweeps 360 * 37 / 200 = 66 degrees.
                canvas.drawArc(oval, 269, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
                break;
            }
            case 1: {// 实心
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Filled mode skips the wedge at zero progress and guards against division by a
                // zero max.
                if (progress != 0 && max != 0) {
                    canvas.drawArc(oval, 269, 360 * progress / max, true, paint); // 根据进度画圆弧
                }
                break;
            }
        }
    }

    /**
     * Only max and progress are synchronized. Colours, sizes and text are plain fields.
     */
    public synchronized long getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(long max) {
        // A max of 0 is allowed, and the draw code guards against dividing by it.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized long getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(long progress) {
        // Negative progress is ignored without a redraw. Values above max are clamped, so max 100
        // and progress 150 store 100.
        if (progress < 0) {
            return;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * A null or empty text brings the percentage back at the next draw.
     */
    public void setCustomText(String text) {
        this.customText = text;
        this.postInvalidate();
    }

    public int getCricleColor() {
        return circleColor;
    }

    /**
     * These setters do not redraw. New values show at the next invalidate.
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return progressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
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

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
