package obbetra.filexpert.activity;

import android.app.Activity;

import obbetra.filexpertcore.customview.ToggleCallback;

/** When the slide menu opens or closes, the toolbar's menu is built again for the new state. */
class DrawerToggleCallback implements ToggleCallback {
	private final FeMainActivityBase activity;
	private final Activity host;

	DrawerToggleCallback(FeMainActivityBase activity, Activity host) {
		this.activity = activity;
		this.host = host;
	}

	@Override
	public void onToggle(boolean opened) {
		host.invalidateOptionsMenu();
	}
}
