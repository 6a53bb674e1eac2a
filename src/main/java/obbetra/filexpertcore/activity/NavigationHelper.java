package obbetra.filexpertcore.activity;

import android.content.Intent;

/** Opens the app's other screens from a BaseActivity. */
public class NavigationHelper {
	private final BaseActivity activity;

	NavigationHelper(BaseActivity activity) {
		this.activity = activity;
	}

	public void open(Class<?> screen) {
		activity.startActivity(new Intent(activity, screen));
	}
}
