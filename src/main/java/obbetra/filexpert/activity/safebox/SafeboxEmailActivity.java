package obbetra.filexpert.activity.safebox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.util2.EmailValidator;

/**
 * After the first pattern is set: asks for the address that a reset code is mailed to when the
 * pattern is forgotten, keeps it, and opens the box.
 */
public class SafeboxEmailActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText emailField;
	private TextView warningView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safebox_email);
		setTitle(R.string.safebox_email_title);
		emailField = (EditText) findViewById(R.id.edit_email);
		warningView = (TextView) findViewById(R.id.tv_wrong_tip);
		findViewById(R.id.btn_email_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String email = emailField.getText().toString().trim();
		if (!EmailValidator.isValid(email)) {
			warningView.setText(R.string.email_not_right);
			return;
		}
		SafeBoxDatabase.getInstance().saveEmailPath(email);
		startActivity(new Intent(this, SafeboxFileActivity.class));
		finish();
	}
}
