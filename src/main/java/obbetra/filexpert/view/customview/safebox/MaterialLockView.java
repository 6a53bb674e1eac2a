package obbetra.filexpert.view.customview.safebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.activity.safebox.PatternCell;

/**
 * A 3x3 pattern lock. The user draws through the dots; when the finger lifts, the listener gets
 * the cells in drawing order and the same drawing as a string of cell numbers (row * 3 + column).
 */
public class MaterialLockView extends View {

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternDetected(List pattern, String simplePattern);
    }

    /** One dot of the grid. Cells are shared instances, so lists of them compare with equals. */
    public static class Cell extends PatternCell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private Cell(int row, int column) {
            super(row, column);
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    protected final List<Cell> pattern = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    protected DisplayMode displayMode = DisplayMode.Correct;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /** Square: as tall as it is wide, unless the parent allows less. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    private Cell cellAt(float x, float y) {
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        return Cell.of(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
            case MotionEvent.ACTION_MOVE:
                Cell cell = cellAt(event.getX(), event.getY());
                if (cell != null && !pattern.contains(cell)) {
                    pattern.add(cell);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty() && listener != null) {
                    StringBuilder simple = new StringBuilder();
                    for (Cell c : pattern) {
                        simple.append(c.row * 3 + c.column);
                    }
                    listener.onPatternDetected(new ArrayList<Cell>(pattern), simple.toString());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float radius = Math.min(w, h) / 6;
        int active = displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                paint.setColor(pattern.contains(Cell.of(r, c)) ? active : Color.GRAY);
                canvas.drawCircle(w * c + w / 2, h * r + h / 2, radius, paint);
            }
        }
        paint.setColor(active);
        paint.setStrokeWidth(radius / 2);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(w * a.column + w / 2, h * a.row + h / 2, w * b.column + w / 2, h * b.row + h / 2, paint);
        }
    }
}
