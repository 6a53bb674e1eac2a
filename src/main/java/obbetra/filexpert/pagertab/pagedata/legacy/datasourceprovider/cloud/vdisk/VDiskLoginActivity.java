/*
 * Shows a login form for the cloud disk, passes the typed account, password and Weibo-account flag
 * to VdiskUtil.getAuthToken on submit, and reports SUCCESS or FAIL to the calling activity as its
 * result code. Submit sets SUCCESS once getAuthToken returns. The back button and the system back
 * key both finish with FAIL. The register link opens a web page through an ACTION_VIEW intent.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.vdisk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;

/**
 * 登录微盘的activity
 */
public class VDiskLoginActivity extends Activity {
	private EditText accountView;
	private EditText passwordView;
	private TextView regesiterView;
	private Button backButton;
	private Button submitButton;
	private CheckBox weiboCheckBox;

	/**
	 * 是否使用新浪微博账号登录微盘
	 */
	public boolean isUsingWeiboAccount = false;
	/**
	 * Result codes given to setResult; the caller compares its received result code against these
	 * two values.
	 */
	public static final int SUCCESS=1;
	public static final int FAIL =2; 

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed so it is in place when the activity closes.
		setResult(FAIL);
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		accountView = (EditText) findViewById(R.id.loginAccount);
		passwordView = (EditText) findViewById(R.id.loginPassword);
		passwordView.setInputType(0x00000081);
		regesiterView = (TextView) findViewById(R.id.loginRegister);
		regesiterView.setVisibility(View.VISIBLE);
		submitButton = (Button) findViewById(R.id.loginSubmitBtn);
		backButton = (Button) findViewById(R.id.loginBackBtn);
		weiboCheckBox = (CheckBox) findViewById(R.id.loginVdiskCheckBox);
		weiboCheckBox.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.identifying_code_layout)).setVisibility(View.GONE);

		regesiterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				String url = "http://vdisk.me/?a=login#register";
				Uri content = Uri.parse(url);
				intent.setData(content);
				startActivity(intent);
			}

		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String account = accountView.getText().toString();
				String password = passwordView.getText().toString();
				
				// The flag is whatever the checkbox listener last stored, false unless the box was
				// ticked.
				VdiskUtil.getAuthToken(account, password,isUsingWeiboAccount);
				setResult(SUCCESS);

				finish();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses onBackPressed so the on-screen back button also reports FAIL.
				onBackPressed();
			}
		});

		weiboCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isUsingWeiboAccount = isChecked;
					}
				});

	}

}
