package obbetra.filexpert.view.customview.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view that, once initZoom has run, zooms with a pinch (1x to 4x the fit)
 * or a double tap (2x about the tap, or back to fit) and pans while zoomed; a single tap clicks it.
 * Unzoomed, its touches go to the pager around it.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4F;
	private final Matrix fit = new Matrix();
	private final Matrix zoom = new Matrix();
	private final Matrix shown = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initZoom() {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float factor = Math.max(1F / getZoom(), Math.min(MAX_ZOOM / getZoom(), d.getScaleFactor()));
				zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getZoom() > 1F) {
					zoom.reset();
				} else {
					zoom.postScale(2F, 2F, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getZoom() <= 1F) {
					return false;
				}
				zoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
		refit();
	}

	/** The zoom over the fitted size: 1 when fitted. */
	public float getZoom() {
		float[] v = new float[9];
		zoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		zoom.reset();
		refit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refit();
	}

	private void refit() {
		Drawable d = getDrawable();
		if (scaleDetector == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		fit.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		apply();
	}

	private void apply() {
		shown.set(fit);
		shown.postConcat(zoom);
		setImageMatrix(shown);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleDetector == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		boolean zoomed = getZoom() > 1F || scaleDetector.isInProgress();
		getParent().requestDisallowInterceptTouchEvent(zoomed);
		return true;
	}
}
