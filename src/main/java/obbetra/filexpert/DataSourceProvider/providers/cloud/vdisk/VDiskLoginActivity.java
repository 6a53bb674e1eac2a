/*
 * Shows the shared login layout set up for this cloud service, with a masked password field, a
 * visible register link and weibo checkbox, and a hidden identifying-code row. Submit hands the
 * typed account, the password and the checkbox state to VdiskUtil.getAuthToken and finishes with
 * SUCCESS. The back button and the system back key both finish with FAIL.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.vdisk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;

public class VDiskLoginActivity extends Activity {
	private Button backButton;
	private Button submitButton;
	private EditText accountView;
	private EditText passwordView;
	private CheckBox weiboCheckBox;
	private TextView regesiterView;
	/**
	 * Kept in step with the checkbox by its listener and read at submit time, so it stays false
	 * until the user ticks the box.
	 */
	public boolean isUsingWeiboAccount = false;
	public static final int SUCCESS = 1;
	public static final int FAIL = 2;
	
	public void onBackPressed() {
		setResult(FAIL);
		super.onBackPressed();
		finish();
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		
		accountView = (EditText)findViewById(R.id.loginAccount);
		passwordView = (EditText)findViewById(R.id.loginPassword);
		// Combining the text class with the password variation masks the typed characters.
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		regesiterView = (TextView)findViewById(R.id.loginRegister);
		regesiterView.setVisibility(View.VISIBLE);
		submitButton = (Button)findViewById(R.id.loginSubmitBtn);
		backButton = (Button)findViewById(R.id.loginBackBtn);
		weiboCheckBox = (CheckBox)findViewById(R.id.loginVdiskCheckBox);
		weiboCheckBox.setVisibility(View.VISIBLE);
		LinearLayout codelayout = (LinearLayout)findViewById(R.id.identifying_code_layout);
		// The shared layout also has an identifying-code row, which is hidden here so that only
		// account and password are asked for.
		codelayout.setVisibility(View.GONE);
		
		regesiterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An implicit VIEW intent opens the registration page in whatever app handles web
				// links.
				Intent intent =
						new Intent("android.intent.action.VIEW", Uri.parse("http://vdisk.me/?a=login#register"));
				startActivity(intent);
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The fields are read when the button is pressed, so the last typed values are
				// used.
				String account = accountView.getText().toString();
				String password = passwordView.getText().toString();
				VdiskUtil.getAuthToken(account,password,isUsingWeiboAccount);
				setResult(VDiskLoginActivity.SUCCESS);
				finish();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so the button and the back key both report FAIL.
				onBackPressed();
			}
		});
		
		weiboCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isUsingWeiboAccount = isChecked;
			}
		});
	}
}
