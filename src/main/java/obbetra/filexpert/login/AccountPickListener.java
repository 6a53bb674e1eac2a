package obbetra.filexpert.login;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;

/**
 * A row of the account picker: the dialog closes and the chosen account signs in.
 */
class AccountPickListener implements AdapterView.OnItemClickListener {
	private final FeLoginActiviy mActivity;
	private final String[] mAccounts;
	private final Dialog mDialog;

	AccountPickListener(FeLoginActiviy activity, String[] accounts, Dialog dialog) {
		mActivity = activity;
		mAccounts = accounts;
		mDialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mDialog.dismiss();
		mActivity.loginWithAccounts(Collections.singletonList(mAccounts[position]));
	}
}
