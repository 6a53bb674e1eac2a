/*
 * Shows a one-group security settings list for a lock feature whose state lives in preferences.
 * initData always adds the on/off row, and adds two extra rows (types 18 and 19) only while
 * "cryptoguard_opened" is true. Taps launch SafeBoxLockActivity with a lock_type and a request
 * code chosen from the stored state. onActivityResult then reads the preferences that screen
 * leaves behind to decide whether to rebuild the list and add or remove those two rows. The email
 * row edits the stored contact address in a dialog.
 */
package obbetra.filexpert.view.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.EmailValidator;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivity;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class SecuritySettingActivity extends BaseSettingActivity {

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.re);
    }

    @Override
    protected void initData() {
        mDataList = new ArrayList<>();

        List<SettingItem> items = new ArrayList<>();

        SettingItem item = new SettingItem(17, getString(R.string.om), 2);
        item.setSubtitle(getString(R.string.rh));

        // The row's checked state mirrors the stored flag.
        boolean checked = PreferenceUtils.getBoolean3(this, "cryptoguard_opened", false);
        if (checked) {
            item.setChecked(true);
        } else {
            item.setChecked(false);
        }

        items.add(item);

        // Rows 18 and 19 exist only while the lock is on; the addItems(0, 2) and removeItems(0, 2)
        // calls in onActivityResult keep the adapter in step with this.
        if (checked) {
            items.add(new SettingItem(18, getString(R.string.xu), 1));
            items.add(new SettingItem(19, getString(R.string.xv), 1));
        }

        mDataList.add(items);
    }

    @Override
    protected void onChildItemClicked(int groupPosition, int childPosition) {
        SettingItem item = (SettingItem) ((List) mDataList.get(groupPosition)).get(childPosition);

        if (item != null) {
            switch (item.getType()) {
                case 17:
                    openCryptoGuard();
                    break;
                case 18:
                    openResetPassword();
                    break;
                case 19:
                    showEmailDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code matches one launch in openCryptoGuard or openResetPassword. Outcomes
        // are judged from preferences, not from resultCode or data.
        switch (requestCode) {
            case 101:
                String password = PreferenceUtils.getString3(this, "cryptoguard_password", null);
                String email = PreferenceUtils.getString3(this, "cryptoguard_email", null);
                // Code 101 (first setup) counts as done only when both a password and an email
                // were saved; the opened flag is then set here.
                if (email != null && password != null) {
                    PreferenceUtils.putBoolean3(this, "cryptoguard_opened", true);
                    ToastHelper.showWarningToast(this, R.string.e1);
                    initData(); // Recreate data
                    addItems(0, 2);
                }
                break;
            case 102:
                // Code 102 (turning the lock off) only drops the rows if the flag now reads false.
                if (!PreferenceUtils.getBoolean2("cryptoguard_opened", false)) {
                    initData(); // Recreate data
                    removeItems(0, 2);
                    ToastHelper.showInfoToast(this, R.string.e0);
                }
                break;
            case 103:
                int status = PreferenceUtils.getInt2("cryptoguard_reset_password", 0);
                // Only status 2 gets a message; any other value is ignored.
                if (status == 2) {
                    ToastHelper.showWarningToast(this, R.string.e2);
                }
                break;
            case 104:
                if (PreferenceUtils.getBoolean2("cryptoguard_opened", false)) {
                    initData(); // Recreate data
                    addItems(0, 2);
                    ToastHelper.showWarningToast(this, R.string.e1);
                }
                break;
            default:
                break;
        }
    }

    private void openCryptoGuard() {
        boolean opened = PreferenceUtils.getBoolean3(this, "cryptoguard_opened", false);
        String email = PreferenceUtils.getString3(this, "cryptoguard_email", null);

        Intent intent;
        // When the lock is on, it uses lock type 3 with code 102. When it is off, it uses type 1
        // with code 104 if an email was saved before, otherwise type 0 with code 101 for first
        // setup.
        if (opened) {
            intent = new Intent(this, SafeBoxLockActivity.class);
            intent.putExtra("lock_type", 3);
            startActivityForResult(intent, 102);
        } else {
            if (email != null) {
                intent = new Intent(this, SafeBoxLockActivity.class);
                intent.putExtra("lock_type", 1);
                startActivityForResult(intent, 104);
            } else {
                intent = new Intent(this, SafeBoxLockActivity.class);
                intent.putExtra("lock_type", 0);
                startActivityForResult(intent, 101);
            }
        }
    }

    private void openResetPassword() {
        Intent intent = new Intent(this, SafeBoxLockActivity.class);
        intent.putExtra("lock_type", 2);
        startActivityForResult(intent, 103);
    }

    private void showEmailDialog() {
        final View v = View.inflate(this, R.layout.c4, null);
        final EditText emailEt = (EditText) v.findViewById(R.id.kp);

        String email = PreferenceUtils.getString3(this, "cryptoguard_email", null);
        // The stored address is encoded, so it is decoded for display and fully selected so that
        // typing replaces it.
        if (email != null) {
            emailEt.setText(StreamUtils.decode(email));
            emailEt.setSelection(0, emailEt.getText().toString().length());
        }

        DialogView.Builder builder = new DialogView.Builder(this);

        builder.setCustomView(v);
        builder.setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });
        builder.setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                final Activity context = SecuritySettingActivity.this;
                String email = emailEt.getText().toString();
                // Empty or invalid input marks the field with an error and keeps the dialog open;
                // a valid address is stored encoded, matching the decode above.
                if (!TextUtils.isEmpty(email) && EmailValidator.isValid(email)) {
                    PreferenceUtils.putString3(context, "cryptoguard_email",
                            StreamUtils.encode(email));
                    ToastHelper.showInfoToast(context, R.string.xw);
                    DialogManager.dismissCurrent();
                } else {
                    emailEt.setError(context.getString(R.string.hh));
                }
            }
        });

        DialogManager.focusEditText(emailEt);
        DialogManager.showDialog(this, builder.create());
    }
}
