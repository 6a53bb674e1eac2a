package obbetra.filexpert.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import obbetra.filexpertcore.customview.ActionBarDrawerToggle;
import obbetra.filexpertcore.customview.ToggleCallback;

/** The main screen's slide menu toggle: an open menu shows who is logged in. */
class MainDrawerToggle extends ActionBarDrawerToggle {
	private final FeMainActivityBase activity;

	MainDrawerToggle(FeMainActivityBase activity, Activity host, DrawerLayout drawerLayout, ToggleCallback callback,
			int openDescription, int closeDescription) {
		super(host, drawerLayout, callback, openDescription, closeDescription);
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		String user = FeMainActivityBase.getCurrentPath();
		if (user != null && !user.isEmpty()) {
			activity.getLoginText().setText(user);
		}
		super.onDrawerOpened(drawerView);
	}
}
