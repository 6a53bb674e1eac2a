package com.valvolio.lib.menu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The toolbar's navigation icon: three bars (BURGER), a back arrow (ARROW), a cross (X) or a
 * check mark (CHECK), drawn with lines of the chosen stroke, with an optional badge dot.
 */
public class MenuIconDrawable extends Drawable {
    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int sizePx;
    private IconState state = IconState.BURGER;
    private boolean badge;

    public MenuIconDrawable(int color, Stroke stroke, float density) {
        sizePx = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.widthDp * density);
        badgePaint.setColor(0xFFFF3D00);
    }

    public IconState getIconState() {
        return state;
    }

    public void setIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    public void setBadge(boolean badge) {
        this.badge = badge;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float s = getBounds().width() > 0 ? getBounds().width() : sizePx;
        float l = s * 0.2f, r = s * 0.8f, m = s * 0.5f, t = s * 0.3f, b = s * 0.7f;
        Path path = new Path();
        switch (state) {
            case BURGER:
                path.moveTo(l, t); path.lineTo(r, t);
                path.moveTo(l, m); path.lineTo(r, m);
                path.moveTo(l, b); path.lineTo(r, b);
                break;
            case ARROW:
                path.moveTo(l, m); path.lineTo(r, m);
                path.moveTo(l, m); path.lineTo(m, t - s * 0.05f);
                path.moveTo(l, m); path.lineTo(m, b + s * 0.05f);
                break;
            case X:
                path.moveTo(l, t); path.lineTo(r, b);
                path.moveTo(r, t); path.lineTo(l, b);
                break;
            case CHECK:
                path.moveTo(l, m); path.lineTo(s * 0.42f, b); path.lineTo(r, t);
                break;
        }
        canvas.drawPath(path, paint);
        if (badge) {
            canvas.drawCircle(r, t - s * 0.1f, s * 0.08f, badgePaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
