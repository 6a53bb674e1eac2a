package obbetra.filexpert.activity.cloud;

import android.content.DialogInterface;
import android.content.Intent;

/** "Upgrade now" in the upgrade dialog opens the purchase screen. */
class UpgradeClickListener implements DialogInterface.OnClickListener {
    private final CloudActivity activity;

    UpgradeClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent().setClassName(activity, "obbetra.filexpert.activity.purchase.PurchaseActivity"));
    }
}
