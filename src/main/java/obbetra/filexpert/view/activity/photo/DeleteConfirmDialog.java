/*
 * Builds and shows a delete confirmation dialog whose custom view holds a recycle-bin checkbox
 * row, visible only for local files and preset from the delete_to_recycle preference. The confirm
 * button stores the checkbox state back into that preference, then either calls onConfirm directly
 * or, when recycling is chosen, checks the recylebin feature before reacting.
 */
package obbetra.filexpert.view.activity.photo;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

public class DeleteConfirmDialog {

    public void showDeleteDialog(final Activity activity, final DeleteCallback callback, boolean isLocalFile) {
        //本地文件，显示加入回收站的选项框
        View btnRecyle = View.inflate(activity, R.layout.b4, null);
        TextView tvRecyle = (TextView) btnRecyle.findViewById(R.id.is);
        // Substitutes 1 for the & placeholder in the label string.
        tvRecyle.setText(activity.getString(R.string.ed).replace("&", String.valueOf(1)));
        final CheckBox checkBox = (CheckBox) btnRecyle.findViewById(R.id.iu);
        LinearLayout llbtn = (LinearLayout) btnRecyle.findViewById(R.id.it);
        if (isLocalFile) {
            checkBox.setChecked(PreferenceUtils.getBoolean(activity,
                    "delete_to_recycle", false));
            llbtn.setVisibility(View.VISIBLE);
            // Tapping anywhere on the row flips the checkbox.
            llbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });
        } else {
            // Non-local files always start unchecked, so confirming goes straight to onConfirm.
            checkBox.setChecked(false);
            llbtn.setVisibility(View.GONE);
        }

        // Cancel only dismisses; no callback runs when the user backs out.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setCustomView(btnRecyle)
                .setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        })
                .setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
                if (checkBox.isChecked()) {
                    PreferenceUtils.putBoolean(activity,
                            "delete_to_recycle", true);
                } else if (llbtn.getVisibility() == View.VISIBLE) {
                    PreferenceUtils.putBoolean(activity,
                            "delete_to_recycle", false);
                }

                if (checkBox.isChecked()) {
                    int ret = ProFeatureManager
                            .checkFeatureAccess(activity, "recylebin", null);
                    // A result of 0 calls onCancel and 1 opens the purchase dialog; any other
                    // result calls neither callback, and onConfirm is never reached on this path.
                    switch (ret) {
                        case 0:
                            callback.onCancel();
                            break;
                        case 1:
                            PurchaseUtils.showPurchaseDialog(activity, 0, 2);
                            break;
                    }
                } else {
                    callback.onConfirm();
                }
            }
        });

        DialogManager.showDialog(builder.create());
    }

}
