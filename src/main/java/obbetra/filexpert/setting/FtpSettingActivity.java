/*
 * FTP server settings: wake lock, anonymous access, an account tip row, port and encoding, all
 * kept in coreManager. loadItems creates the rows and keeps the anonymous, tip and port rows in
 * fields. refreshItems then updates those rows from the store, and the refreshList override runs
 * it before the base class redraws. Leaving anonymous mode needs a user name and password, so
 * without both the login dialog opens instead. Changing anonymous mode shows a restart tip when
 * ActivityHelper.isRunning() is true.
 */
package obbetra.filexpert.setting;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.ftpserver.FtpServerActivity;
import obbetra.filexpert.helper.ActivityHelper;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class FtpSettingActivity extends MySettingBase {
    private final int idWakelock = 1;
    private final int idAnonymous = 2;
    private final int idTip = 3;
    private final int idPort = 4;
    private final int idEncoding = 5;

    /**
     * Copies of the stored values, set by refreshItems. The anonymous branch of onItemClick checks
     * userName and password from here, so they hold whatever was read at the last refresh.
     */
    private boolean anonymousEnabled;
    private String userName;
    private String password;
    private SettingItem anonymousItem;
    private SettingItem tipItem;
    SettingItem portItem;

    @Override
    public String getSettingTitle() {
        return this.getString(R.string.ftp_setting);
    }

    @Override
    public void loadItems() {
        settingItems = new ArrayList<>();
        SettingItem item = new SettingItem(idWakelock, getString(R.string.no_sleep_title), this.getString(R.string.no_sleep_ftp), true);
        item.setChecked(coreManager.getBoolean("ftp_wakelock", false));
        // The port defaults to 2211 and the encoding to UTF-8 when nothing is stored.
        int portTemp = coreManager.getInt("ftp_port", 2211);
        String encoding = coreManager.getString("ftp_encoding", "UTF-8");

        anonymousItem = new SettingItem(idAnonymous, getString(R.string.ftp_set_anonymous), null, true);
        tipItem = new SettingItem(idTip, this.getString(R.string.ftp_set_msg_tip), null);
        portItem = new SettingItem(idPort, this.getString(R.string.ftp_port), portTemp + "");

        // refreshItems has to run after anonymousItem and tipItem exist, since it sets their check
        // and enabled states.
        settingItems.add(item);
        refreshItems();
        settingItems.add(anonymousItem);
        settingItems.add(tipItem);
        settingItems.add(portItem);
        item = new SettingItem(idEncoding, getString(R.string.ftp_encoding), encoding);
        settingItems.add(item);
    }

    @Override
    public void refreshList() {
        refreshItems();
        super.refreshList();
    }

    private void refreshItems() {
        // Anonymous access counts as on until it is stored otherwise.
        anonymousEnabled = coreManager.getBoolean("ftpAnonymous", true);
        userName = coreManager.getString("ftp_user_name", "");
        password = coreManager.getString("ftp_possword", "");


        anonymousItem.setChecked(anonymousEnabled);
        // The account tip is enabled only when anonymous access is off, the same rule the tip's
        // click branch checks.
        if(anonymousEnabled){
            tipItem.setEnabled(false);
        }else{
            tipItem.setEnabled(true);
        }
        // The detail is updated only when a user name is stored. For user "a" with password "b",
        // it becomes the user label, "a", two tabs, the password label, then "b".
        if (!TextUtils.isEmpty(userName)) {
            String accontTip = getString(R.string.user_tip) + userName + "\t\t" + getString(R.string.psd_tip) + password;
            tipItem.setDetail(accontTip);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int tag = (Integer) view.getTag(R.id.tag_setting_id_second);
        if (tag == idWakelock) {
            EventStatistics.onEvent(1202);
            boolean wakelock = coreManager.getBoolean("ftp_wakelock", false);
            coreManager.putBoolean("ftp_wakelock", !wakelock);
            CheckBox cb = (CheckBox) view.findViewById(R.id.setting_checkbox);
            cb.setChecked(!wakelock);
        } else if (tag == idAnonymous) {
            EventStatistics.onEvent(1203);
            // The flag is read fresh from the store, not from the field refreshItems sets.
            boolean anonymousEnabled = coreManager.getBoolean("ftpAnonymous", true);
            if(anonymousEnabled){
                // leaving anonymous mode needs a complete account first
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    openAccountDialog();
                } else {
                    // Switches to account mode, ticks the box to match, may show the restart tip,
                    // and then refreshes the tip row from the store.
                    coreManager.putBoolean("ftpAnonymous", !anonymousEnabled);
                    CheckBox cb = (CheckBox) view.findViewById(R.id.setting_checkbox);
                    cb.setChecked(!anonymousEnabled);
                    showRestartTip(this);
                    refreshList();
                }
            }else{
                // Returning to anonymous mode needs no account check.
                coreManager.putBoolean("ftpAnonymous", !anonymousEnabled);
                CheckBox cb = (CheckBox) view.findViewById(R.id.setting_checkbox);
                cb.setChecked(!anonymousEnabled);
                showRestartTip(this);
                refreshList();
            }
        } else if (tag == idTip) {
            EventStatistics.onEvent(1203);
            boolean temp = coreManager.getBoolean("ftpAnonymous", true);
            // In anonymous mode the tip row does nothing.
            if (!temp) {
                openAccountDialog();
            }
        } else if (tag == idPort) {
            // The dialog does not block, so refreshList runs at once, before any new port is
            // entered; the port is saved by PortDialogListener.
            showPortDialog();
            refreshList();
        } else if (tag == idEncoding) {
            EventStatistics.onEvent(1204);
            showEncodingDialog((TextView) view.findViewById(R.id.setting_detail));
        }
    }

    private void openAccountDialog() {
        LoginDialogListener listener = new LoginDialogListener(FtpSettingActivity.this);
        FtpServerActivity.showLoginDialog(FtpSettingActivity.this, listener, false);
    }

    private void showPortDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_extra_edittext, null);
        final EditText editText = (EditText) v.findViewById(R.id.extra_edittext);
        int currentValue = coreManager.getInt("ftp_port", 2211);
        editText.setText(currentValue + "");
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Selects all digits of the current port so typing replaces it.
        editText.setSelection(0, (currentValue + "").length());
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.ftp_port);
        builder.setView(v);
        builder.setPositiveButton(R.string.okey, new PortDialogListener(FtpSettingActivity.this, editText));
        builder.setNegativeButton(R.string.cancel, null);
        FeDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.show();
    }


    public void showEncodingDialog(TextView textView) {
        String encoding = coreManager.getString("ftp_encoding", "UTF-8");
        String[] encodings = this.getResources().getStringArray(R.array.ftp_encodings);
        // An encoding not found in the array leaves index 0 preselected.
        int curPos = 0;
        for(int i = 0;i < encodings.length;i++){
            if(encodings[i].equals(encoding)){
                curPos = i;
                break;
            }
        }
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.tip_encoding);
        builder.setSingleChoiceItems(R.array.ftp_encodings,curPos,new FtpEncodingSelectListener(FtpSettingActivity.this,encodings,textView));
        // The single button, labelled cancel, only closes the dialog.
        builder.setPositiveButton(R.string.cancel, null);
        FeDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Nothing is shown unless ActivityHelper.isRunning() returns true.
     */
    public static void showRestartTip(Context ctx) {
        if(ActivityHelper.isRunning()){
            CommonUtils.showTip(ctx, R.string.ftp_set_next_tip);
        }
    }
}
