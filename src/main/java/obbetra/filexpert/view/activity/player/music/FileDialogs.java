/*
 * Builds two dialogs from the shared b2 layout and shows them through DialogManager, whose
 * dismiss() every button handler calls to close the current dialog. The delete dialog can offer a
 * recycle-bin checkbox, seeded from and saved back to the "delete_to_recycle" preference, and
 * reports the user's confirmed choice through ActionCallback. The write-settings dialog shows a
 * message and, on confirm, opens the system screen for granting this package permission to modify
 * system settings.
 */
package obbetra.filexpert.view.activity.player.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.billing.LicenseManager;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.dialog.CommonDialog;
import obbetra.filexpert.view.customview.manager.DialogManager;

public class FileDialogs {

    /**
     * isShow decides whether the recycle row is offered; the callback receives at most one call,
     * and only from the positive button.
     */
    public void showDeleteDialog(final Context context, final ActionCallback actionCallback,boolean isShow) {
        // Every "&" in the e3 string is replaced with "1" before the text is shown.
        String defaultValue = context.getString(R.string.e3).replace("&",
                String.valueOf(1));
        View confirmDialogLayout = View.inflate(context, R.layout.b2, null);
        final TextView confirmInfoText = (TextView) confirmDialogLayout
                .findViewById(R.id.in);
        confirmInfoText.setText(defaultValue);
        final CheckBox cb = (CheckBox) confirmDialogLayout
                .findViewById(R.id.ip);
        final LinearLayout cl = (LinearLayout) confirmDialogLayout.findViewById(R.id.io);

        if(isShow){
            // Pre-checks the box with the last saved choice, defaulting to unchecked when the
            // preference has never been written.
            boolean recycleOptionChecked = PreferenceUtils.getBoolean(context,
                    "delete_to_recycle", false);
            cb.setChecked(recycleOptionChecked);
            cl.setVisibility(View.VISIBLE);
            // Tapping the whole row toggles the checkbox
            cl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    boolean isChecked = cb.isChecked();
                    if (isChecked) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }
                }
            });
        }else{
            // With the row hidden the box is forced unchecked, so the positive button always takes
            // the plain onDelete path and never writes the preference.
            cb.setChecked(false);
            cl.setVisibility(View.GONE);
        }

        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(context);
        builder
                .setView(confirmDialogLayout)
                .setNegativeButton(R.string.c4,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DialogManager.dismiss();
                            }
                        })
                .setPositiveButton(R.string.mz,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The dialog is closed before the choice is read and acted on.
                                DialogManager.dismiss();
                                boolean isChecked = cb.isChecked();
                                // The preference is written true whenever the box is checked, but
                                // false only while the row is visible. Example: stored true and
                                // isShow false gives an unchecked, hidden box, so nothing is
                                // written and the stored value stays true.
                                if (isChecked) {
                                    PreferenceUtils
                                            .putBoolean(context,
                                                    "delete_to_recycle",
                                                    true);
                                } else if (cl.getVisibility() == View.VISIBLE) {
                                    PreferenceUtils
                                            .putBoolean(context,
                                                    "delete_to_recycle",
                                                    false);
                                }

                                if (isChecked) {
                                    // When the "recylebin" feature is restricted, neither callback
                                    // is invoked, so the dialog closes and no delete is reported.
                                    boolean restricted = LicenseManager.isFeatureRestricted(
                                            context, "recylebin", null);
                                    if (!restricted) {
                                        actionCallback.onDeleteToRecycle();
                                    }
                                } else {
                                    actionCallback.onDelete();
                                }
                            }

                        });
        DialogManager.show(builder.create());
    }

    public void showWriteSettingsDialog(final Context context) {
        // Reuses the delete dialog's layout, hiding its in text and checkbox while keeping the io
        // row visible.
        View splInfoDialog = View.inflate(context, R.layout.b2, null);
        TextView title = (TextView) splInfoDialog
                .findViewById(R.id.in);
        TextView content = (TextView) splInfoDialog
                .findViewById(R.id.iq);
        title.setText(FeApplication.getInstance().getString(R.string.pa));
        title.setVisibility(View.GONE);
        content.setText(FeApplication.getInstance().getString(R.string.o5));
        content.setTextSize(17);
        // The message view gets fresh wrap-content params with zero margins, replacing whatever
        // sizing the layout declared for it.
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLp.setMargins(0, 0, 0, 0);
        content.setLayoutParams(contentLp);

        CheckBox cb = (CheckBox) splInfoDialog
                .findViewById(R.id.ip);
        cb.setVisibility(View.GONE);
        LinearLayout cl = (LinearLayout) splInfoDialog.findViewById(R.id.io);
        cl.setVisibility(View.VISIBLE);

        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(
                context);
        builder
                .setView(splInfoDialog)
                .setPositiveButton(R.string.qj,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The "package:" URI points the write-settings screen at this
                                // app's own entry; the package name is written out literally
                                // rather than read from the context.
                                Intent settingAction = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:"
                                                + "obbetra.filexpert"));
                                context.startActivity(settingAction);
                                // The system screen is started first, and the dialog is closed
                                // afterwards.
                                DialogManager.dismiss();
                            }

                        })
                .setNegativeButton(R.string.c4,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DialogManager.dismiss();
                            }
                        });

        DialogManager.show(builder.create());
    }

}
