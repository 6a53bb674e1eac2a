package obbetra.filexpertcore.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the tabbed screens. */
public class FeViewPager extends ViewPager {

	public FeViewPager(Context context) {
		super(context);
	}

	public FeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
