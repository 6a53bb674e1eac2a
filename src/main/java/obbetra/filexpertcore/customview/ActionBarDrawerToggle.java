package obbetra.filexpertcore.customview;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Follows the slide menu of a DrawerLayout: tells its callback when the menu opens or closes and
 * describes the state for accessibility with the given strings.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final ToggleCallback callback;
	private final int openDescription;
	private final int closeDescription;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, ToggleCallback callback,
			int openDescription, int closeDescription) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.callback = callback;
		this.openDescription = openDescription;
		this.closeDescription = closeDescription;
	}

	/** Brings the callback in line with the menu's state now. */
	public void syncState() {
		boolean opened = drawerLayout.isDrawerOpen(GravityCompat.START);
		drawerLayout.setContentDescription(activity.getString(opened ? openDescription : closeDescription));
		if (callback != null) {
			callback.onToggle(opened);
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
