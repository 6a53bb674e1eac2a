/*
 * Collects a feedback message and a contact address and posts them, with device details, as JSON
 * to the service address. The address field starts with the stored username, and the message field
 * gets the soft keyboard shortly after resume. btnOK checks and trims the input, then sends it on
 * a worker thread. On success a toast is shown and the activity closes; on failure the error is
 * only logged and the screen stays open.
 */
package obbetra.filexpert.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.R;
import obbetra.filexpert.statistics.FeInfo;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class FeedbackActivity extends Activity {

	private EditText fb_user_mail;
	private EditText msg_content;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		fb_user_mail = (EditText) findViewById(R.id.fb_user_mail);
		fb_user_mail.setText(FeApp.getSettings().getUsername());

		msg_content = (EditText) findViewById(R.id.fb_msg);
		btn = (Button) findViewById(R.id.back_button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		final EditText msgEditText = msg_content;
		// Runs on the UI thread through the view's handler, 300 ms after resume.
		msgEditText.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(msgEditText, 0);
			}
		}, 300);
	}

	public static void goFeedback(Activity act) {
		Intent i = new Intent();
		i.setClass(act.getApplicationContext(), FeedbackActivity.class);
		act.startActivity(i);
	}

	public void btnClear(View v) {
		msg_content.setText("");
		fb_user_mail.setText("");
	}

	public void btnOK(View v) {
		String msg = msg_content.getText().toString();
		String email = fb_user_mail.getText().toString();

		// 邮箱地址不需要检查
		if (msg == null || msg.length() == 0) {
			FeUtil.showToast(this, R.string.feedback_content);
			return;
		}

		// Caps the message at 2000 characters and the address at 100, so a 2500-character message
		// is sent as its first 2000.
		if (msg.length() > 2000) {
			msg = msg.substring(0, 2000).toString();
		}

		if (email.length() > 100) {
			email = email.substring(0, 100).toString();
		}

		final String msgValided = msg;
		final String mailValided = email;

		// Sending runs off the UI thread, so the toast uses the thread-safe helper. finish is also
		// called from this thread.
		new Thread() {
			@Override
			public void run() {
				try {
					send(msgValided, mailValided);
					FeUtil.showToastSafeWay(R.string.feedback_alert);
					finish();

				} catch (Exception e) {
					FeUtil.FeLog("FeedbackActivity", "FeedbackActivity" + e.getMessage());
				}
			}
		}.start();
	}

	private void send(String msg, String mail) throws JSONException, ClientProtocolException, IOException {
		FeInfo info = FeInfo.getInstance(this);
		JSONObject jsn = new JSONObject();
		JSONObject data = new JSONObject();
		// Resulting shape: Type, Code and a nested Data object holding Name, Version, Language,
		// Info and, when given, Contact.
		jsn.put("Data", data);
		jsn.put("Type", "Feedback");
		jsn.put("Code", info.desCode);
		data.put("Name", info.deviceCode);
		data.put("Version", info.versionCode);
		data.put("Language", info.language);
		// An empty address leaves Contact out instead of sending an empty string.
		if (mail != null && mail.length() != 0) {
			data.put("Contact", mail);
		}
		data.put("Info", msg);
		NetworkUtil.sendJsonAndGetResultJson(jsn, ServerAddress.getServiceAddress(getApplication()));
	}
}
