/*
 * Provides the dialog for changing the four-digit safe box password, plus a shake animation that
 * flags bad input. The OK handler first decrypts the stored password with AES and compares it with
 * the typed old password. It then checks the new entry and its repeat, and only after that
 * encrypts and stores the password and closes the dialog. On any failure it clears the field at
 * fault and shows a hint, and the dialog stays open.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valvolio.java.rijndael.AES;

import java.security.InvalidKeyException;
import java.util.regex.Pattern;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.util.FeUtil;

public class MenuListenerSafeBox {
	/**
	 * 抖动动画
	 * 
	 * @param v
	 * @param act
	 */
	public static void shakeanimal(View v, Activity act) {
		// Loads the animation from resources on every call and plays it on v.
		Animation shake = AnimationUtils.loadAnimation(act, R.anim.shake);
		v.startAnimation(shake);
	}

	// 匹配4个数字
	private static boolean checkNumber(String str) {

		// The pattern must match the whole string, so empty input or any non-digit fails; the
		// length check then pins it to four, e.g. "0123" passes and "12345" fails.
		boolean res = Pattern.matches("\\d+", str);

		return res && str.length() == 4;
	}

	/**
	 * 修改密码的界面。
	 * 
	 * @param mAct
	 */
	public static void showChangeDialog(final Activity mAct) {

		mAct.getResources();
		LayoutInflater li = (LayoutInflater) mAct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = li.inflate(R.layout.safebox_update_pass, null);
		TextView oldPassText = (TextView) v.findViewById(R.id.old_pass_tv);
		TextView newPassText = (TextView) v.findViewById(R.id.new_pass_tv);
		TextView passText02 = (TextView) v.findViewById(R.id.re_new_pass_tv);
		AlertDialog.Builder af = new AlertDialog.Builder(mAct).setView(v)
				.setTitle(R.string.update_safe_pass);

		// The dialog is shown before its buttons are wired; the buttons come from the inflated
		// view, not from the dialog's own button bar.
		final AlertDialog dialog = af.create();
		dialog.show();

		final EditText editOld = (EditText) v.findViewById(R.id.old_pass_et);
		final EditText editNew = (EditText) v.findViewById(R.id.new_pass_et);
		final EditText editRepass = (EditText) v
				.findViewById(R.id.re_new_pass_et);
		Button btnokey = (Button) v.findViewById(R.id.okayBtn);
		Button btnoCancle = (Button) v.findViewById(R.id.cancelBtn);

		btnoCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		});

		btnokey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// All three inputs are trimmed, so spaces at either end never become part of a
				// password.
				String oldText = editOld.getText().toString().trim();
				String newText = editNew.getText().toString().trim();
				String reNewText = editRepass.getText().toString().trim();

				try {
					// Decrypts with the same fixed key used when saving below; the two must match
					// or later comparisons fail.
					String pass = AES.decode("FileXpert",
							FeApp.getSettings().getSafeBoxPassword());
					if (pass.equals(oldText)) {
						// A new password that breaks the four-digit rule shakes the field and
						// keeps the dialog open.
						if (!checkNumber(newText)) {

							editNew.setText("");
							editNew.setHint(R.string.pass_not);
							editNew.requestFocus();
							editRepass.setText("");
							editRepass.setHint(R.string.re_new_pass);
							shakeanimal(editNew, mAct);
							return;
						}
						// The repeat must also be four digits and equal the new entry; this branch
						// resets both fields without shaking.
						if (!checkNumber(reNewText)
								|| !newText.equals(reNewText)) {
							editNew.setText("");
							editNew.setHint(R.string.pass_not_same);
							editNew.requestFocus();
							editRepass.setText("");
							editRepass.setHint(R.string.re_new_pass);
							return;
						}
						FeUtil.showToastSafeWay(R.string.alert_safe);

						// Stores the repeat entry, which at this point equals the new entry.
						FeApp.getSettings()
								.setSafeBoxPassword(
										AES.encode("FileXpert",
												reNewText));

						if (dialog.isShowing()) {
							dialog.dismiss();
						}

					} else {
						editOld.setText("");
						editOld.setHint(R.string.pass_error);
						shakeanimal(editOld, mAct);
					}

				} catch (InvalidKeyException e) {
					e.printStackTrace();
					editOld.setText("");
					editOld.setHint(R.string.pass_error);
					shakeanimal(editOld, mAct);
				}

			}
		});
	}

}
