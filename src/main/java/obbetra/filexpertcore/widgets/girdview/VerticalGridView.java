package obbetra.filexpertcore.widgets.girdview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The list or grid of a content list, laid out by the manager its fragment gives it. */
public class VerticalGridView extends RecyclerView {

	public VerticalGridView(Context context) {
		super(context);
	}

	public VerticalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
