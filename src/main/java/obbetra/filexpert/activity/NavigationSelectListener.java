package obbetra.filexpert.activity;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

/** Opens the slide menu's entries and closes the menu. */
class NavigationSelectListener implements NavigationView.OnNavigationItemSelectedListener {
	private final FeMainActivityBase activity;

	NavigationSelectListener(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		activity.drawerLayout.closeDrawers();
		activity.handleSlideMenuItem(item.getItemId());
		return true;
	}
}
