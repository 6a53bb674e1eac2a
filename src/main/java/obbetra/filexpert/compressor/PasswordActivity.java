/*
 * Prompts for an archive password in a dialog and, on OK, starts DecompressIService with that
 * password. onCreate copies the mode, showpasswordnotice, targetpath, selectpath and from extras
 * into fields. The notice code chooses the text shown above the input. The paths and the from
 * value are passed through to the service together with the typed password. Every way out of the
 * dialog (OK, Cancel or Back) resets the static defaultNoticeCode to 2 and finishes the activity.
 */
package obbetra.filexpert.compressor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class PasswordActivity extends Activity {

	private int showPasswordNotice;
	String targetPath, selectPath, from;
	int mode;
	/**
	 * Shared by all instances; each exit path of the dialog sets it back to 2, the code that
	 * selects the wrong-password notice.
	 */
	public static int defaultNoticeCode = 2;

	public void showPasswordDialog(int notice) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.unzip_password_view, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.unzip_password);
		TextView noticeTextView = (TextView) view
				.findViewById(R.id.password_notice);
		// Notice 1 shows the password prompt text and 2 shows the error text; any other value,
		// such as the -1 default, leaves the notice view as the layout defines it. Both strings
		// are read through the FileLister instance, so that instance must exist.
		if (notice == 1) {
			noticeTextView.setText(FileLister.getInstance().getString(
					R.string.unzip_password));
			noticeTextView.setVisibility(View.VISIBLE);
		} else if (notice == 2) {
			noticeTextView.setText(FileLister.getInstance().getString(
					R.string.pass_error));
			noticeTextView.setVisibility(View.VISIBLE);
		}
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.unzip_checkbox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean bool) {
				InputMethodManager imm = (InputMethodManager) PasswordActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Checked shows the password as plain text and forces the keyboard up; unchecked
				// masks it again and hides the keyboard. Resetting the selection keeps the cursor
				// after the last character when the transformation changes.
				if (bool) {
					editText.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					editText.setSelection(editText.getText().length());
					imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				} else {
					editText.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					editText.setSelection(editText.getText().length());
					imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		});
		dialog.setTitle(R.string.unzip);
		dialog.setView(view);
		dialog.setNegativeButton(R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				defaultNoticeCode = 2;
				finish();
			}
		});
		dialog.setPositiveButton(R.string.Okay, new OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String passwordString = editText.getText().toString();
				Intent unZipIntent = new Intent(PasswordActivity.this,
						DecompressIService.class);
				// Fixed values decompressmode 1 and index "4" travel with the user's paths,
				// password and from value to the service.
				unZipIntent.putExtra("decompressmode", 1);
				unZipIntent.putExtra("selectpath", selectPath);
				unZipIntent.putExtra("targetpath", targetPath);
				unZipIntent.putExtra("password", passwordString);
				unZipIntent.putExtra("from", from);
				unZipIntent.putExtra("index", "4");
				startService(unZipIntent);
				defaultNoticeCode = 2;
				finish();
			}
		});
		AlertDialog dialog2 = dialog.create();
		// Outside touches are ignored. Back cancels the dialog and closes the activity.
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				defaultNoticeCode = 2;
				finish();
			}
		});
		dialog2.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (FeApp.getSettings() != null && FeApp.getSettings().getThemeMode() != 1) {
			setTheme(R.style.Transparent_light);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("channelx")
				&& "amazon".equals("officialchannelx")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Missing int extras default to -1 and missing strings to null, and the paths are
		// forwarded as read.
		mode = getIntent().getIntExtra("mode", -1);
		showPasswordNotice = getIntent().getIntExtra("showpasswordnotice", -1);
		targetPath = getIntent().getStringExtra("targetpath");
		selectPath = getIntent().getStringExtra("selectpath");
		from = getIntent().getStringExtra("from");
		showPasswordDialog(showPasswordNotice);
	}

}
