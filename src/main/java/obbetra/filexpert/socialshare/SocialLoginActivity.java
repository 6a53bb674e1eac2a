/*
 * Login form with account and password fields. The "mode" extra from the starting intent is kept
 * in a field, and the submit and back buttons get listeners that receive this activity.
 */
package obbetra.filexpert.socialshare;

import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.R;

public class SocialLoginActivity extends Activity {
	EditText accountInput;
	EditText passwordInput;
	private Button submitButton;
	private Button backButton;
	int mode;

	public SocialLoginActivity() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (ChannelHelper.getChannel(this).equals("samplechannel") && "amazon".equals("officialsamplechannel"))
        {
        	this.setRequestedOrientation(0);
        }
		setContentView(R.layout.login_social);

		// Defaults to 0 when the intent has no "mode" extra.
		mode = getIntent().getIntExtra("mode", 0);

		accountInput = (EditText) findViewById(R.id.loginAccount);
		passwordInput = (EditText) findViewById(R.id.loginPassword);
		// TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		submitButton = (Button) findViewById(R.id.loginSubmitBtn);
		backButton = (Button) findViewById(R.id.loginBackBtn);

		// The listeners get the activity, whose package-private fields hold the inputs and mode.
		submitButton.setOnClickListener(new LoginClickListener(this));
		backButton.setOnClickListener(new LoginBackListener(this));
	}
}
