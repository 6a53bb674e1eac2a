/*
 * RecyclerView that ignores the parent's height limit and measures against a huge AT_MOST bound,
 * so it can grow to its content height inside a scrolling container.
 */
package obbetra.filexpert.view.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FeRecyclerView extends RecyclerView {

    public FeRecyclerView(Context context) {
        super(context);
    }

    public FeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is a size small enough to stay out of the two mode bits of a
        // MeasureSpec.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
