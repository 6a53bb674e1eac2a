package obbetra.filexpert.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a track with a round thumb: a tap flips it and tells the listener.
 * setSwitchState sets the state quietly (when a row is bound); updateSwitchState sets it and
 * redraws.
 */
public class MySlipSwitch extends View {

	/** Told the new state after a tap. */
	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private boolean switchOn;
	private OnSwitchListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public MySlipSwitch(Context context) {
		super(context);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchState(boolean on) {
		switchOn = on;
	}

	public void updateSwitchState(boolean on) {
		switchOn = on;
		invalidate();
	}

	public boolean getSwitchState() {
		return switchOn;
	}

	public void setOnSwitchListener(OnSwitchListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d),
				heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		track.set(0, 0, w, h);
		paint.setColor(switchOn ? Color.rgb(0x33, 0x99, 0xDD) : Color.LTGRAY);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(switchOn ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			updateSwitchState(!switchOn);
			if (listener != null) listener.onSwitched(switchOn);
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
