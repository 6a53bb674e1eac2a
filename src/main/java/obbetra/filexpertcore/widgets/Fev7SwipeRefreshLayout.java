package obbetra.filexpertcore.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** Pull-to-refresh around a list; a list that cannot be refreshed does not take the pull. */
public class Fev7SwipeRefreshLayout extends SwipeRefreshLayout {
	private boolean needRefresh = true;

	public Fev7SwipeRefreshLayout(Context context) {
		super(context);
	}

	public Fev7SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
		setEnabled(needRefresh);
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setColorScheme(int color1, int color2, int color3, int color4) {
		setColorSchemeResources(color1, color2, color3, color4);
	}
}
