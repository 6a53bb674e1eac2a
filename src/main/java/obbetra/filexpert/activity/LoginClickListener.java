package obbetra.filexpert.activity;

import android.content.Intent;
import android.view.View;

/** The login text of the slide menu opens the login screen. */
class LoginClickListener implements View.OnClickListener {
	private final FeMainActivityBase activity;

	LoginClickListener(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent().setClassName(activity, "obbetra.filexpert.activity.login.LoginActivity");
		intent.putExtra("account", activity.getPreferences().getString("feUsername", ""));
		activity.startActivity(intent);
	}
}
