/*
 * Builds two confirmation dialogs from the same b4 layout and shows them through DialogManager;
 * every button closes its dialog with DialogManager.dismissCurrent. The delete dialog has a
 * recycle-bin checkbox whose state is saved under the "delete_to_recycle" preference. That state
 * decides whether the answer goes to a feature check or straight to the callback. The
 * write-settings dialog hides the title and checkbox, and its positive button opens the system
 * screen that lets this package modify system settings.
 */
package obbetra.filexpert.view.activity.player.music;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

public class PlayerDialogs {

    /**
     * Asks the user to confirm a delete. When isRecyleBinSupport is false, the recycle-bin row is
     * hidden and the box is forced off. Confirming then always reaches onSelectionMade and leaves
     * the stored "delete_to_recycle" choice as it was.
     */
    public void showDeleteDialog(final Activity activity, final SelectionCallback callback, boolean isRecyleBinSupport) {
        View view = View.inflate(activity, R.layout.b4, null);
        TextView title = (TextView) view.findViewById(R.id.is);
        title.setText(activity.getString(R.string.ed).replace("&", String.valueOf(1)));
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.iu);
        final LinearLayout l = (LinearLayout) view.findViewById(R.id.it);
        if (isRecyleBinSupport) {
            // The box starts from the stored preference and defaults to false when nothing is
            // stored.
            checkBox.setChecked(PreferenceUtils.getBoolean3(activity, "delete_to_recycle", false));
            l.setVisibility(View.VISIBLE);
            // A tap anywhere on the row flips the checkbox, so the whole row works as its label.
            l.setOnClickListener(new View.OnClickListener() {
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
            checkBox.setChecked(false);
            l.setVisibility(View.GONE);
        }
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(activity);
        dialogBuilder.setCustomView(view).setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        }).setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
                // Example: with the row shown, leaving the box unchecked writes false, so the next
                // delete dialog opens unchecked.
                if (checkBox.isChecked()) {
                    PreferenceUtils.putBoolean3(activity, "delete_to_recycle", true);
                } else if (l.getVisibility() == View.VISIBLE) {
                    PreferenceUtils.putBoolean3(activity, "delete_to_recycle", false);
                }
                // A checked box goes through the recycle-bin feature check. Result 0 calls
                // onSelectionCancelled, 1 opens the purchase dialog, and any other value does
                // nothing more. onSelectionMade runs only when the box is unchecked.
                if (checkBox.isChecked()) {
                    int result = ProFeatureManager.checkFeatureAccess(activity, "recylebin", null);
                    if (result == 0) {
                        callback.onSelectionCancelled();
                    } else if (result == 1) {
                        PurchaseUtils.showPurchaseDialog(activity, 0, 2);
                    }
                } else {
                    callback.onSelectionMade();
                }
            }

        });
        DialogManager.showDialog(dialogBuilder.create());

    }

    public void showWriteSettingsDialog(final Context context) {
        View view = View.inflate(context, R.layout.b4, null);
        final TextView textViewTitle = (TextView) view.findViewById(R.id.is);
        final TextView textViewMessage = (TextView) view.findViewById(R.id.iv);
        textViewTitle.setText(FeApplication.getInstance().getString(R.string.q9));
        // The title is set and then hidden, so the message is the only visible text.
        textViewTitle.setVisibility(View.GONE);
        textViewMessage.setText(FeApplication.getInstance().getString(R.string.p5));
        textViewMessage.setTextSize(17);
        // New wrap-content params with zero margins replace the params the layout gave the message
        // view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        textViewMessage.setLayoutParams(params);
        ((CheckBox) view.findViewById(R.id.iu)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.it)).setVisibility(View.VISIBLE);
        final CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);
        dialogBuilder.setCustomView(view).setPositiveButton(R.string.rk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system write-settings screen for the package named in the "package:"
                // URI. The dialog is dismissed only after startActivity returns.
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:obbetra.filexpert"));
                context.startActivity(intent);
                DialogManager.dismissCurrent();
            }
        }).setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });
        DialogManager.showDialog(dialogBuilder.create());
    }
}
