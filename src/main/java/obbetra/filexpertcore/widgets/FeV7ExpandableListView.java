package obbetra.filexpertcore.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** An expandable list that shows all its rows inside a scrolling page. */
public class FeV7ExpandableListView extends ExpandableListView {

	public FeV7ExpandableListView(Context context) {
		super(context);
	}

	public FeV7ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
