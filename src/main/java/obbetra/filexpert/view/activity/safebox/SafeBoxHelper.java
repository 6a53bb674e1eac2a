/*
 * Provides two static entry points for the safe box. One shows a dialog that edits the safe-box
 * email held in SafeBoxDatabase: it is pre-filled from the stored value and written back only when
 * it passes validation. The other opens SafeBoxLockActivity after a short delay, with both extras
 * set to 2.
 */
package obbetra.filexpert.view.activity.safebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.EmailValidator;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class SafeBoxHelper {

    /**
     * 安全邮箱对话框
     */
    public static void showEmailDialog(final Context context) {
        // Counts stats event 1112 each time the dialog is requested, before any view is inflated.
        StatsRecorder.countPositiveEvent(1112);

        View customView = View.inflate(context, R.layout.ax, null);
        final MaterialEditText emailField = (MaterialEditText) customView.findViewById(R.id.id);
        String savedEmail = SafeBoxDatabase.getInstance().getEmailPath();
        emailField.setText(savedEmail);
        // Selecting the whole pre-filled address means the first keystroke replaces it rather than
        // appending to it.
        emailField.setSelection(0, emailField.getText().toString().length()); //选中全部
        DialogView.Builder builder = new DialogView.Builder(context);

        builder.setTitleRes(R.string.xv).setCustomView(customView)
                .setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        // The neutral button only hides the keyboard and closes the dialog;
                        // nothing is saved.
                        DialogManager.hideKeyboardAndDismiss(context, emailField);
                    }
                }).setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                String email = emailField.getText().toString();
                // Invalid or empty input leaves the dialog open and marks the field with an error,
                // so the user can correct it in place.
                if (!TextUtils.isEmpty(email) && EmailValidator.isValid(email)) {
                    // The address is trimmed before saving, but the check above ran on the
                    // untrimmed text.
                    SafeBoxDatabase.getInstance().saveEmailPath(email.trim());
                    DialogManager.hideKeyboardAndDismiss(context, emailField);
                    // The cast requires the context passed in to be an Activity.
                    ToastHelper.showInfoToast((Activity) context, R.string.xw);
                } else {
                    emailField.setError(context.getString(R.string.hh));
                }
            }
        });
        DialogView dialog = builder.create();
        dialog.hideProgress();

        DialogManager.showDialog(context, dialog);
        // Focus is requested only after the dialog has been shown, so the field receives it inside
        // the visible window.
        DialogManager.focusEditText(emailField);
    }

    /**
     * 延迟开启保险箱界面
     * @param context 上下文
     */
    public static void startSafeBoxLockDelayed(final Context context) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread; the launch runs 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatsRecorder.countPositiveEvent(1111);
                Intent intent = new Intent(context, SafeBoxLockActivity.class);
                // With source 2 and lock type 2, SafeBoxLockActivity loads the stored cell path
                // and starts its reset flow at the verify step.
                intent.putExtra("fromLockOrSafe", 2);
                intent.putExtra("lock_type", 2);
                context.startActivity(intent);
            }
        }, 200);
    }
}
