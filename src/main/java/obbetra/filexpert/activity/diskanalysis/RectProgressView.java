/*
 * Custom view that draws a vertical bar rising from the bottom, with optional text just above its
 * top. The constructor reads colours, sizes, max and the text flag from styled attributes. Each
 * onDraw resets max to the view height, so progress is measured in pixels of bar height, and
 * setProgress clamps against whatever max is at that moment.
 */
package obbetra.filexpert.activity.diskanalysis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import obbetra.filexpert.CustomStyleables;

public class RectProgressView extends View {

    private Paint paint = null;
    private float barWidth;
    // 进度的颜色
    private int progressColor;
    // 文字的颜色
    private int backgroundColor;
    // 文字距离进度条顶端的距离
    private int textMargin = 15;
    // 文字的大小
    private float textSize;
    // 最大进度
    private float max;
    // 当前进度
    private int progress = 0;
    // 是否显示文字
    private boolean showText;
    // 自定义的文字
    private String text = "";

    public RectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomStyleables.RectProgressBar);
        // 获取自定义属性和默认值
        progressColor = typedArray.getColor(0, Color.GREEN);
        backgroundColor = typedArray.getColor(3, Color.GRAY);
        textSize = typedArray.getDimension(4, 24);
        barWidth = typedArray.getDimension(1, 40);
        // The attribute value lasts only until the first draw, when onDraw replaces it with the
        // height.
        max = typedArray.getDimension(2, 300);
        showText = typedArray.getBoolean(5, false);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifts the drawing right by a third of the width. From here the bar runs from x 0 to
        // barWidth.
        canvas.translate(getWidth() / 3, 0);
        // 这里重新设置为控件的高度
        max = getHeight();
        if (showText && !TextUtils.isEmpty(text)) {
            float textWidth = paint.measureText(text);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            paint.setColor(backgroundColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT); // 设置字体
            if (textWidth > barWidth) {
                // Text wider than the bar is centred over it. The baseline sits textMargin above
                // the bar's top, so height 300 and progress 100 give a top at 200 and a baseline
                // at 185.
                canvas.drawText(text, 0 - (textWidth - barWidth) / 2, max - progress - textMargin, paint);
            } else {
                canvas.drawText(text, 0, max - progress - textMargin, paint);
            }
        }
        /**
         * 画矩形进度条
         */
        // 设置进度是实心还是空心
        paint.setColor(progressColor); // 设置进度的颜色
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(barWidth); // 设置宽度
        // 根据进度的高度画出矩形
        canvas.drawRect(0, max - progress, barWidth, max, paint);
    }

    /**
     * 设置进度最大值
     *
     * @param max
     */
    public void setMax(float max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public float getMax() {
        // Leaves room for the text above the bar. Height 300 with text size 24 returns 300 - 15 -
        // 24 = 261.
        return max - textMargin - textSize;
    }

    /**
     * 设置进度，刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Unlike the ring view, negative progress throws here.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Clamps against the height from the last draw, or against the attribute max before the
        // first draw.
        if (progress > max) {
            progress = (int) max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public void setText(String text) {
        // Does not redraw. The new text shows at the next draw.
        this.text = text;
    }


}
