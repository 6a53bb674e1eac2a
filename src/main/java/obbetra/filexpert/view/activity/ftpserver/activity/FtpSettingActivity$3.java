package obbetra.filexpert.view.activity.ftpserver.activity;

import android.text.TextUtils;
import android.widget.EditText;

import obbetra.filexpert.R;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.view.customview.dialog.DialogHelper;
import obbetra.filexpert.view.widget.dialog.CustomDialog;
import obbetra.filexpert.view.widget.dialog.DialogClickListener;

/**
 * Positive-button handler of the port dialog. It stores the port only when it parses and lies in
 * the accepted range.
 */
class FtpSettingActivity$3 implements DialogClickListener
{
    final FtpSettingActivity activity;
    final EditText portEdit;

    FtpSettingActivity$3(FtpSettingActivity settingActivity, EditText portText)
    {
        activity = settingActivity;
        portEdit = portText;
    }

    @Override
    public void onClick(CustomDialog customdialog, int i)
    {
        if (!TextUtils.isEmpty(portEdit.getText()))
        {
            String portnum = portEdit.getText().toString().trim();
            int portInt;
            try
            {
            	// Parsing fails on digits beyond int range, for example "99999999999", and that
            	// case gets the same error as an out-of-range port.
            	portInt = Integer.parseInt(portnum);
            } catch (Exception e)
            {
                portEdit.setError(activity.getString(R.string.ie));
                return;
            }
            // Accepted range is 1024 to 65535 inclusive. For example, 21 is rejected and 2211 is
            // accepted.
            if (portInt < 1024 || portInt > 65535)
            {
                portEdit.setError(activity.getString(R.string.ie));
            } else
            {
                PrefsHelper.putInt(activity, "ftp_port", portInt);
                // Updates the shown item directly so the list reflects the new port after refresh
                // without rebuilding the data.
                activity.portItem.setValue((new StringBuilder()).append(portInt).toString());
                activity.refresh();
                DialogHelper.hideKeyboard(activity, portEdit);
            }
        } else
        {
            // Empty input gets a different message from an unparsable or out-of-range port.
            portEdit.setError(activity.getString(R.string.h9));
        }
    }
}
