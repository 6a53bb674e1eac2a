/*
 * Draws a line built from quadratic Bezier segments between the last two pushed points, each x
 * given as a percentage of the width and each y taken from a sine. tryAddPoint keeps only the old
 * end and the new point; an animator or addPointInstantly then drives onDraw, which either starts
 * a segment with moveTo and a new slope or adds a lineTo toward the curve at the current progress.
 * The single Path keeps growing and is never reset.
 */
package obbetra.filexpert.view.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;

public class LineView extends View {

    private float progress;
    private float lastValue, value;
    private ValueAnimator animator;
    /**
     * Slopes from appendValue; only the last one is read, as the start slope for the next one.
     */
    private List samples;
    private int height;
    private int width = 800;
    /**
     * Counts every toPoint call, so appendValue keeps its fixed slope until a third point exists.
     */
    private int pointCount = 0;
    private float scaleY = 1.0f; // vertical zoom

    private Path path;
    private Context context;
    // start & end points
    private List points;
    private Paint paint;
    private boolean needsStart = true;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        path = new Path();
        points = new ArrayList();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0f);
        paint.setColor(this.context.getResources().getColor(R.color.t));
        initPoints();
    }

    /**
     * sin stays in -1..1, so y always falls between 179 and 181.
     */
    private float sineOffset(float x) {
        return (float) (Math.sin(x) + 180);
    }

    /**
     * With width 800, v = 50 gives x = 400.
     */
    private PointF toPoint(float v, float x) {
        PointF p = new PointF(v / 100 * width, sineOffset(x));
        pointCount++;
        return p;
    }

    /**
     * At the default width 800 these start at x 0.8 and 1.6.
     */
    private void initPoints() {
        samples = new ArrayList();
        points = new ArrayList();
        points.add(toPoint(0.1f, 0.1f));
        points.add(toPoint(0.2f, 0.2f));
    }

    /**
     * Control x is the midpoint; control y climbs from the start by the slope over half the gap,
     * e.g. (0,180) to (100,180) with slope 3 gives (50,330).
     */
    private float[] controlPoint(PointF prev, PointF current, float slope) {
        float px = (current.x + prev.x) / 2;
        float py = 0.5f * (current.x - prev.x) * slope + prev.y;
        return new float[]{px, py};
    }

    private float[] quadBezier(float[] control, PointF start, PointF end, float t) {
        float x = start.x * (1 - t) * (1 - t) + 2 * t * (1 - t) * control[0] + t * t * end.x;
        float y = start.y * (1 - t) * (1 - t) + 2 * t * (1 - t) * control[1] + t * t * end.y;
        return new float[]{x, y};
    }

    /**
     * Tangent slope at end of the curve controlPoint builds with start slope c: (0,180), (100,180)
     * and c = 3 give -3. Equal x values divide by 1 instead of zero.
     */
    private float _compute_slope(PointF start, PointF end, float c) {
        float s = 2 * start.y + (end.x - start.x) * c - 2 * end.y;
        float t = start.x - end.x;
        if (t == 0) {
            t = 1;
        }
        s /= t;
        return s;
    }

    private void appendValue() {
        if (pointCount >= 3 && samples.size() >= 1) {
            value = _compute_slope((PointF) points.get(0),
                    (PointF) points.get(1),
                    (Float) samples.get(samples.size() - 1));
        } else value = 3.0f;
        samples.add(value);
    }

    /**
     * Only runs when the control y changes, and the factor is capped at the current scale so it
     * can only shrink: height 200 with py 400 gives 0.5, and py -100 gives about 0.67.
     */
    private void updateScale(float py) {
        if (py != lastValue) {
            lastValue = py;
            float ny = 1.0f;
            if (py > height) ny = height / py;
            if (py < 0) ny = height / (-py + height);
            if (ny > this.scaleY) ny = this.scaleY;
            this.scaleY = ny;
        }
    }

    /**
     * Width is updated before the test. A point not strictly right of the current end is rejected:
     * at width 800, v = 50 fails once the end is at x 400 or more.
     */
    private boolean tryAddPoint(float v, float x, int canvasWidth) {
        width = canvasWidth;
        if (width * (v / 100) <= ((PointF) points.get(1)).x) {
            return false;
        }
        List replaceList = new ArrayList();
        replaceList.add(points.get(1));
        replaceList.add(toPoint(v, x));
        points = replaceList;
        return true;
    }

    public void pushPoint(float v, float x, int canvasWidth) {
        if (this.tryAddPoint(v, x, canvasWidth)) {
            this.startAnimation(1000);
        }
    }

    /**
     * needsStart makes the first frame call moveTo and compute the slope; each update then sets
     * progress and redraws.
     */
    public void startAnimation(long duration) {
        if (this.animator != null) {
            this.animator.cancel();
        }
        this.needsStart = true;
        ValueAnimator.setFrameDelay(100);
        this.animator = ValueAnimator.ofFloat(0f, 1f);
        this.animator.setDuration(duration);
        this.animator.setInterpolator(new DecelerateInterpolator());
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        this.animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.animator.start();
    }

    /**
     * With progress at 1 the next draw lines straight to the curve's end, which is the new point,
     * continuing from where the path stopped since no moveTo happens.
     */
    public void addPointInstantly(float v, float x, int canvasWidth) {
        if (this.tryAddPoint(v, x, canvasWidth)) {
            this.needsStart = false;
            this.progress = 1.0f;
            this.appendValue();
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.needsStart) {
            this.needsStart = false;
            this.appendValue();
            if (points.size() > 0) {
                path.moveTo(((PointF) points.get(0)).x, ((PointF) points.get(0)).y);
            }
        } else {
            float[] control = this.controlPoint((PointF) points.get(0),
                    (PointF) points.get(1), value);
            float[] targetPoint = this.quadBezier(control, (PointF) points.get(0),
                    (PointF) points.get(1), this.progress);
            // The control y bounds how far the curve reaches vertically, so it drives the zoom.
            this.updateScale(control[1]);
            path.lineTo(targetPoint[0], targetPoint[1]);
        }
        if (this.scaleY != 1.0f) {
            // The pivot is fixed at half of 128 dp rather than at the view's center.
            canvas.scale(1.0f, this.scaleY, 0.0f, DensityUtils.dpToPx(128) / 2);
        }
        canvas.drawPath(path, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height here feed only the drawing math; an UNSPECIFIED width leaves it
        // unchanged, and any non-exact height becomes horizontal padding plus 600.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            this.width = widthSpecSize;
        } else {
            int desiredWidth = getPaddingLeft() + getPaddingRight() + 600;
            if (widthSpecMode == MeasureSpec.AT_MOST) this.width = desiredWidth;
        }
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            this.height = heightSpecSize;
        } else {
            int desiredWidth = getPaddingLeft() + getPaddingRight() + 600;
            this.height = desiredWidth;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
