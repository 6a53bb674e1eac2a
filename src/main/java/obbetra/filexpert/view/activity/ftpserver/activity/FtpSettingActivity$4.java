package obbetra.filexpert.view.activity.ftpserver.activity;

import android.widget.EditText;

import obbetra.filexpert.view.customview.dialog.DialogHelper;
import obbetra.filexpert.view.widget.dialog.CustomDialog;
import obbetra.filexpert.view.widget.dialog.DialogClickListener;

/**
 * Negative-button handler of the port dialog. It only hides the keyboard, so the stored port stays
 * unchanged.
 */
class FtpSettingActivity$4 implements DialogClickListener {

    final FtpSettingActivity activity;
    final EditText portEdit;

    FtpSettingActivity$4(FtpSettingActivity settingActivity, EditText portText) {
        activity = settingActivity;
        portEdit = portText;
    }

    @Override
    public void onClick(CustomDialog customdialog, int i) {
        DialogHelper.hideKeyboard(activity, portEdit);
    }
}
