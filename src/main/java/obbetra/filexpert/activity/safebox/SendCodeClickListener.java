package obbetra.filexpert.activity.safebox;

import android.view.View;

/** The forgotten-pattern page's send button: asks the reset service to mail a code. */
public class SendCodeClickListener implements View.OnClickListener {
	private final SafeboxForgetPsdFragment fragment;

	public SendCodeClickListener(SafeboxForgetPsdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.requestResetCode();
	}
}
