package obbetra.filexpert.socialshare;

import android.view.View;

/** The sign-in form's back button: closes the form without signing in. */
class LoginBackListener implements View.OnClickListener {
	private final SocialLoginActivity activity;

	LoginBackListener(SocialLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
