/*
 * Asks for the current four-digit safe-box code before the user may set a new one. Digit buttons
 * fill four indicator images in turn while the digits collect in inputPassword, and the cancel
 * button removes the last digit. The stored code is read when the views are bound. When the fourth
 * digit arrives, the input is compared with it: a match opens the lock setup screen and closes
 * this one, and a mismatch shows a red error and starts a reset task on a new thread.
 */
package obbetra.filexpert.activity.safebox;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolio.java.rijndael.AES;
import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.AboutPagerAdapter;
import obbetra.filexpertcore.settings.SettingsStore;

public class SafeboxUptateFragment extends FeFragmentBase implements
		View.OnClickListener {

	private ImageView passwordOne;
	private ImageView passwordTwo;
	private ImageView passwordThree;
	private ImageView passwordFour;
	private Button oneButton;
	private Button twoButton;
	private Button threeButton;
	private Button fourButton;
	private Button fiveButton;
	private Button sixButton;
	private Button sevenButton;
	private Button eightButton;
	private Button nineButton;
	private Button zeroButton;
	private Button cancelButton;
	TextView infoText;
	/**
	 * Number of digits typed so far, from 0 to 4. It matches inputPassword.length() and picks
	 * which indicator changes next.
	 */
	private int inputLength = 0;
	private String inputPassword = "";
	/**
	 * Set by bindViews from loadSavedPassword, and empty until then.
	 */
	private String savedPassword = "";

	public View inflateView() {

		// Inflated with a null parent, so the view is handed unattached to the adapter in
		// createAdapter.
		View rootView = LinearLayout.inflate(getActivity(),
				R.layout.safebox_update_new_layout, null);// 1. inflate view
		bindViews(rootView);
		return rootView;
	}

	/**
	 * 绑定视图
	 * 
	 * @param view
	 */
	public void bindViews(View view) {
		infoText = (TextView) view.findViewById(R.id.input_aertInfo);
		passwordOne = (ImageView) view.findViewById(R.id.password_one);
		passwordTwo = (ImageView) view.findViewById(R.id.password_two);
		passwordThree = (ImageView) view.findViewById(R.id.password_there);
		passwordFour = (ImageView) view.findViewById(R.id.password_four);

		oneButton = (Button) view.findViewById(R.id.onebutton);
		twoButton = (Button) view.findViewById(R.id.twobutton);
		threeButton = (Button) view.findViewById(R.id.therebutton);
		fourButton = (Button) view.findViewById(R.id.fourbutton);
		fiveButton = (Button) view.findViewById(R.id.fivebutton);
		sixButton = (Button) view.findViewById(R.id.sixbutton);
		sevenButton = (Button) view.findViewById(R.id.sevenbutton);
		eightButton = (Button) view.findViewById(R.id.eightbutton);
		nineButton = (Button) view.findViewById(R.id.ninebutton);
		zeroButton = (Button) view.findViewById(R.id.zerobutton);
		cancelButton = (Button) view.findViewById(R.id.canclebutton);

		oneButton.setOnClickListener(this);
		twoButton.setOnClickListener(this);
		threeButton.setOnClickListener(this);
		fourButton.setOnClickListener(this);
		fiveButton.setOnClickListener(this);
		sixButton.setOnClickListener(this);
		sevenButton.setOnClickListener(this);
		eightButton.setOnClickListener(this);
		nineButton.setOnClickListener(this);
		zeroButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The stored code is read once here, so a later change to the setting is not seen until
		// the views are bound again.
		savedPassword = loadSavedPassword();

	}

	@Override
	public boolean canSelectAll() {
		return false;
	}

	public boolean isSortable() {
		return false;
	}

	@Override
	public boolean canRefreshList() {
		return false;
	}

	// The stored password is kept encrypted; on failure the raw value is used
	public String loadSavedPassword() {
		// An absent key gives an empty string, which still goes through the same decode attempt.
		String str = SettingsStore.getInstance().getString("safeOldKey", "");
		try {
			str = AES.decode("FileXpert", str);
		} catch (Exception e) {
		}

		return str;
	}

	@Override
	public RecyclerView.Adapter createAdapter() {
		// Each new adapter inflates and binds a fresh keypad view, which also reloads the saved
		// code.
		return new AboutPagerAdapter(getActivity(),inflateView());
	}

	private void resetInputAfterDelay() {
		// ResetInputTask is given this fragment and runs on a new thread, not on the UI thread
		// that called onClick.
		new Thread(new ResetInputTask(this)).start();
	}

	/**
	 * Clears the typed digits and sets all four indicators back to the empty image. It leaves
	 * infoText unchanged, so an error message stays shown.
	 */
	public void resetInput() {
		inputPassword = "";
		inputLength = 0;
		passwordFour.setBackgroundResource(R.drawable.img_safebox_edit_normal);
		passwordThree.setBackgroundResource(R.drawable.img_safebox_edit_normal);
		passwordTwo.setBackgroundResource(R.drawable.img_safebox_edit_normal);
		passwordOne.setBackgroundResource(R.drawable.img_safebox_edit_normal);
	}

	@Override
	public void onClick(View view) {
		// Each digit button maps to its digit here. The cancel branch returns before anything is
		// appended below.
		String contentInput = "";
		if (view.getId() == R.id.onebutton) {
			contentInput = "1";
		} else if (view.getId() == R.id.twobutton) {
			contentInput = "2";
		} else if (view.getId() == R.id.therebutton) {
			contentInput = "3";
		} else if (view.getId() == R.id.fourbutton) {
			contentInput = "4";
		} else if (view.getId() == R.id.fivebutton) {
			contentInput = "5";
		} else if (view.getId() == R.id.sixbutton) {
			contentInput = "6";
		} else if (view.getId() == R.id.sevenbutton) {
			contentInput = "7";
		} else if (view.getId() == R.id.eightbutton) {
			contentInput = "8";
		} else if (view.getId() == R.id.ninebutton) {
			contentInput = "9";
		} else if (view.getId() == R.id.zerobutton) {
			contentInput = "0";
		} else if (view.getId() == R.id.canclebutton) {
			// Cancel clears the indicator at the current length and drops the last character. For
			// example, after typing 5 then 7 (length 2), it resets the second indicator and leaves
			// "5" with length 1. At length 0 nothing is removed.
			if (inputLength == 1) {
				passwordOne.setBackgroundResource(R.drawable.img_safebox_edit_normal);

				inputPassword = inputPassword.substring(0,
						inputPassword.length() - 1);
				inputLength--;
				return;
			} else if (inputLength == 2) {
				passwordTwo.setBackgroundResource(R.drawable.img_safebox_edit_normal);

				inputPassword = inputPassword.substring(0,
						inputPassword.length() - 1);
				inputLength--;
				return;
			} else if (inputLength == 3) {
				passwordThree.setBackgroundResource(R.drawable.img_safebox_edit_normal);

				inputPassword = inputPassword.substring(0,
						inputPassword.length() - 1);
				inputLength--;
				return;
			}
			return;
		}
		// Each digit lights the next indicator and is appended to inputPassword. Once the length
		// reaches 4, later digits match no branch and are ignored until resetInput runs.
		if (inputLength == 0) {
			passwordOne.setBackgroundResource(R.drawable.img_safebox_edit_point);
			inputPassword = inputPassword + contentInput;
			inputLength++;
		} else if (inputLength == 1) {
			passwordTwo.setBackgroundResource(R.drawable.img_safebox_edit_point);
			inputPassword = inputPassword + contentInput;
			inputLength++;
		} else if (inputLength == 2) {
			passwordThree.setBackgroundResource(R.drawable.img_safebox_edit_point);
			inputPassword = inputPassword + contentInput;
			inputLength++;
		} else if (inputLength == 3) {
			passwordFour.setBackgroundResource(R.drawable.img_safebox_edit_point);
			inputPassword = inputPassword + contentInput;
			inputLength++;
			// The check runs only on the fourth digit. Typing 1, 2, 3, 4 against a stored "1234"
			// opens setup, and any other four digits show the error.
			if (inputPassword.equals(savedPassword)) {
				openLockSetup();
			} else {
				infoText.setText(R.string.wrong_psd);
				infoText.setTextColor(Color.RED);
				resetInputAfterDelay();
			}
		}
	}

	private void openLockSetup() {
		// The current activity is finished after setup is started, so going back does not return
		// to this keypad.
		Intent intent = new Intent(getActivity(), SafeboxLockSetupActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
}
