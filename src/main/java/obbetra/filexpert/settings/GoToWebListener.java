package obbetra.filexpert.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import obbetra.filexpert.util.ServerAddress;

/**
 * Opens the help pages in the browser.
 */
class GoToWebListener implements DialogInterface.OnClickListener {
	private final Activity mActivity;

	GoToWebListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerAddress.getHelpAddress())));
	}
}
