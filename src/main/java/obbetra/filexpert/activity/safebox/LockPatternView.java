package obbetra.filexpert.activity.safebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.view.customview.safebox.MaterialLockView;

/**
 * The MainClassActivity lock screens' pattern view: MaterialLockView reporting to a PatternListener as the
 * drawing starts, grows and ends. With button images set, each cell shows its image (default,
 * touched or wrong) over its circle image, as the setup screen's preview thumb does.
 */
public class LockPatternView extends MaterialLockView {
	private PatternListener patternListener;
	private boolean drawPath = true;
	private int defaultBtnResource;
	private int touchedBtnResource;
	private int wrongBtnResource;
	private int defaultCircleResource;
	private int greenCircleResource;
	private int redCircleResource;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(final PatternListener listener) {
		patternListener = listener;
		setOnPatternListener(new OnPatternListener() {
			@Override
			public void onPatternDetected(List pattern, String simplePattern) {
				listener.onPatternComplete(new ArrayList<PatternCell>(pattern));
			}
		});
	}

	public void enableInput() {
		setEnabled(true);
	}

	@Override
	public void clearPattern() {
		super.clearPattern();
		if (patternListener != null) {
			patternListener.onPatternCleared();
		}
	}

	/** Shows the given cells in the given mode, as if they had been drawn. */
	public void setPattern(DisplayMode mode, List<PatternCell> cells) {
		pattern.clear();
		for (PatternCell cell : cells) {
			pattern.add(Cell.of(cell.row, cell.column));
		}
		setDisplayMode(mode);
	}

	public void setDrawPath(boolean drawPath) {
		this.drawPath = drawPath;
	}

	public void setDefaultBtnResource(int resId) {
		defaultBtnResource = resId;
	}

	public void setTouchedBtnResource(int resId) {
		touchedBtnResource = resId;
	}

	public void setWrongBtnResource(int resId) {
		wrongBtnResource = resId;
	}

	public void setDefaultCircleResource(int resId) {
		defaultCircleResource = resId;
	}

	public void setGreenCircleResource(int resId) {
		greenCircleResource = resId;
	}

	public void setRedCircleResource(int resId) {
		redCircleResource = resId;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int drawn = pattern.size();
		boolean handled = super.onTouchEvent(event);
		if (patternListener != null && isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				patternListener.onPatternStart();
			}
			if (event.getAction() != MotionEvent.ACTION_UP && (pattern.size() != drawn || event.getAction() == MotionEvent.ACTION_DOWN)) {
				patternListener.onPatternProgress(new ArrayList<PatternCell>(pattern));
			}
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (defaultBtnResource == 0) {
			if (drawPath) {
				super.onDraw(canvas);
			}
			return;
		}
		boolean wrong = displayMode == DisplayMode.Wrong;
		int w = getWidth() / 3;
		int h = getHeight() / 3;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				boolean on = pattern.contains(Cell.of(r, c));
				drawImage(canvas, on ? (wrong ? redCircleResource : greenCircleResource) : defaultCircleResource, c * w, r * h, w, h);
				drawImage(canvas, on ? (wrong ? wrongBtnResource : touchedBtnResource) : defaultBtnResource, c * w, r * h, w, h);
			}
		}
	}

	private void drawImage(Canvas canvas, int resId, int left, int top, int width, int height) {
		if (resId == 0) {
			return;
		}
		Drawable image = getResources().getDrawable(resId);
		image.setBounds(left + width / 4, top + height / 4, left + width * 3 / 4, top + height * 3 / 4);
		image.draw(canvas);
	}
}
