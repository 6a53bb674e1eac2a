package obbetra.filexpert.view.activity.ftpserver.activity;

import android.text.TextUtils;
import android.widget.EditText;

import obbetra.filexpert.R;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.view.customview.dialog.DialogHelper;
import obbetra.filexpert.view.widget.dialog.CustomDialog;
import obbetra.filexpert.view.widget.dialog.DialogClickListener;

/**
 * Positive-button handler of the user dialog. It stores the name and password only when both are
 * filled in.
 */
class FtpSettingActivity$1 implements DialogClickListener
{
    final FtpSettingActivity activity;
    final EditText fileNameEdit;
    final EditText passwordEdit;

    FtpSettingActivity$1(FtpSettingActivity settingActivity, EditText nameText, EditText passwordText)
    {
        activity = settingActivity;
        fileNameEdit = nameText;
        passwordEdit = passwordText;
    }

    @Override
    public void onClick(CustomDialog customdialog, int i)
    {
        // Emptiness is checked before trimming, so input made only of spaces passes and is stored
        // as an empty string.
        if (!TextUtils.isEmpty(fileNameEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText()))
        {
            PrefsHelper.putString(activity, "ftp_user_name", fileNameEdit.getText().toString().trim());
            PrefsHelper.putString(activity, "ftp_password", passwordEdit.getText().toString().trim());
            DialogHelper.hideKeyboard(activity, fileNameEdit);
            activity.refresh();
        } else
        {
            // The error is shown on the password field even when only the name is empty.
            passwordEdit.setError(activity.getString(R.string.k2));
        }
    }
}
