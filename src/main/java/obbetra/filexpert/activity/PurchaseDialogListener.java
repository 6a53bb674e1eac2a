package obbetra.filexpert.activity;

import android.content.DialogInterface;
import android.content.Intent;

/** "Purchase now" in the pro key dialog opens the purchase screen. */
class PurchaseDialogListener implements DialogInterface.OnClickListener {
	private final FeMainActivityBase activity;

	PurchaseDialogListener(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.startActivity(new Intent().setClassName(activity, "obbetra.filexpert.activity.purchase.PurchaseActivity"));
		}
	}
}
