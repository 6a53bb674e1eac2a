package obbetra.filexpertcore.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image of a list row. */
public class FeImageView extends ImageView {

	public FeImageView(Context context) {
		super(context);
	}

	public FeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
