package obbetra.filexpert.socialshare;

import android.view.View;

/**
 * The sign-in form's submit button: signs in to the network of the form's mode with the account
 * and password typed, posts the waiting comment once signed in, and closes the form.
 */
class LoginClickListener implements View.OnClickListener {
	private final SocialLoginActivity activity;

	LoginClickListener(SocialLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final SocialShareServer server = SocialShareUtil.getServer(activity.mode);
		final String account = activity.accountInput.getText().toString().trim();
		final String password = activity.passwordInput.getText().toString();
		if (server != null) {
			new Thread() {
				@Override
				public void run() {
					if (server.getToken(account, password)) {
						server.writeComment();
					}
				}
			}.start();
		}
		activity.finish();
	}
}
