package obbetra.filexpert.activity.safebox;

import android.view.View;

/** The forgotten-pattern page's reset button: checks the typed code with the reset service. */
public class ResetClickListener implements View.OnClickListener {
	private final SafeboxForgetPsdFragment fragment;

	public ResetClickListener(SafeboxForgetPsdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.resetPassword(fragment.codeInput.getText().toString().trim());
	}
}
