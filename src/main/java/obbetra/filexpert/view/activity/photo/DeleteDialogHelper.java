/*
 * Builds and shows a delete confirmation dialog, optionally with a move-to-recycle-bin choice, and
 * reports the decision through DeleteCallback. When the option is shown, the checkbox starts from
 * the saved delete_to_recycle preference. Confirming with the box checked first asks
 * LicenseManager for the recycle-bin feature, while confirming with it unchecked calls onDelete.
 */
package obbetra.filexpert.view.activity.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.LicenseManager;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.popup.DialogManager;
import obbetra.filexpert.view.customview.dialog.CommonDialog;

public class DeleteDialogHelper {
    public void showDialog(final Context context, final DeleteCallback callback, boolean containRecycleView) {

        View listView = View.inflate(context, R.layout.b2, null);
        TextView tip = (TextView) listView.findViewById(R.id.in);
        String text = context.getString(R.string.e3);
        text = text.replace("&", String.valueOf(1));
        tip.setText(text);
        final CheckBox checkBox = (CheckBox) listView.findViewById(R.id.ip);

        LinearLayout llContainer = (LinearLayout) listView.findViewById(R.id.io);
        if (containRecycleView) {

            checkBox.setChecked(PreferenceUtils.getBoolean(context, "delete_to_recycle", false));
            llContainer.setVisibility(View.VISIBLE);

            // Tapping anywhere on the row flips the checkbox, so the whole row acts as its touch
            // target.
            llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });

        } else {
            // Forcing the box off while the row is hidden means the confirm button always deletes
            // directly, whatever the saved preference says.
            checkBox.setChecked(false);
            llContainer.setVisibility(View.GONE);
        }

        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(context);
        builder.setView(listView)
                .setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, with no callback and no preference write.
                        DialogManager.dismiss();
                    }
                }).setPositiveButton(R.string.mz, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismiss();
                // The choice is saved on a confirm that showed the option, but not on cancel.
                if (checkBox.isChecked()) {
                    PreferenceUtils.putBoolean(context, "delete_to_recycle", true);
                } else if (llContainer.getVisibility() == View.VISIBLE) {
                    PreferenceUtils.putBoolean(context, "delete_to_recycle", false);
                }
                if (checkBox.isChecked()) {
                    // Only a false result reaches the callback, as onRecycleUnavailable; when the
                    // feature is granted, no callback method is called here.
                    boolean yes = LicenseManager.requireFeature(context, "recylebin", null);
                    if (!yes) {
                        callback.onRecycleUnavailable();
                    }
                } else {
                    callback.onDelete();
                }
            }
        });
        DialogManager.show(builder.build());
    }
}
