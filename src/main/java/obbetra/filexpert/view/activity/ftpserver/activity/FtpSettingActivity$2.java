package obbetra.filexpert.view.activity.ftpserver.activity;

import android.widget.EditText;

import obbetra.filexpert.view.customview.dialog.DialogHelper;
import obbetra.filexpert.view.widget.dialog.CustomDialog;
import obbetra.filexpert.view.widget.dialog.DialogClickListener;

/**
 * Negative-button handler of the user dialog. It stores nothing, so the saved name and password
 * stay as they were.
 */
class FtpSettingActivity$2 implements DialogClickListener
{
    final FtpSettingActivity activity;
    final EditText fileNameEdit;

    FtpSettingActivity$2(FtpSettingActivity settingActivity, EditText nameText)
    {
        activity = settingActivity;
        fileNameEdit = nameText;
    }

    @Override
    public void onClick(CustomDialog customdialog, int i)
    {
        DialogHelper.hideKeyboard(activity, fileNameEdit);
    }
}
