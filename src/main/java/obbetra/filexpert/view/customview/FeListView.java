/*
 * Measures the list at its full content height rather than the given height, so it can sit inside
 * a scrolling parent without clipping rows.
 */
package obbetra.filexpert.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FeListView extends ListView {
    public FeListView(Context context) {
        super(context);
    }

    public FeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size clear of the two top bits that a MeasureSpec uses for its mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
