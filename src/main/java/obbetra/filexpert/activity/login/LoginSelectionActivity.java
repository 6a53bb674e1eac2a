/*
 * Hosts LoginSelectionFragment. onCreate initialises ShareSDK and the AccountManager, and the
 * toolbar gets a register entry that opens RegisterActivity. On each resume the screen closes once
 * the settings store holds both a non-empty feToken and a non-empty feUsername. The fragment reads
 * accountManager from here to list com.google accounts, and the result of adding such an account
 * comes back through onActivityResult, which then logs in.
 */
package obbetra.filexpert.activity.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.ShareSDK;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.toolbarActivity.ToolbarActivityBase;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

public class LoginSelectionActivity extends ToolbarActivityBase {
    public Account[] accounts;
    /**
     * Set in onCreate and read directly by LoginSelectionFragment, so the fragment's account
     * chooser depends on this activity's onCreate having run.
     */
    public AccountManager accountManager;
    Activity activity;

    @Override
    public String getTitleText() {
        return getString(R.string.gcloud_login);
    }

    @Override
    public ToolbarFragmentBase createFragment() {
        fragment = new LoginSelectionFragment();
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        activity = this;
        accountManager = AccountManager.get(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both reads default to "", so a missing key and an empty value are treated alike; the
        // screen finishes only when both are non-empty.
        String feToken = SettingsStore.getInstance().getString("feToken", "");
        String feUsername = SettingsStore.getInstance().getString("feUsername", "");
        if (!TextUtils.isEmpty(feToken) && !TextUtils.isEmpty(feUsername)) {
            finish();
        }
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected void initMenu() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's own parameters are not applied. The
        // Toolbar.LayoutParams below give it wrap-content size, at the right end and vertically
        // centred.
        View view = layoutInflater.inflate(R.layout.login_toolbar_register_menu, null);
        Toolbar.LayoutParams toolbarParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity
                .CENTER_VERTICAL);
        toolbar.addView(view, toolbarParams);
        view.setOnClickListener(new RegisterClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 65537 can lead to a login. Any other request code,
        // and any result that is not OK, shows the login_fail message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 65537:
                    accounts = accountManager.getAccountsByType("com.google");
                    if (accounts != null && accounts.length >= 1) {
                        // Takes the last entry of the account array: with accounts a and b it logs
                        // in as b. The name is passed for all three name arguments, with
                        // "GooglePlus" as the platform tag.
                        String account = accounts[accounts.length - 1].name;
                        PlatformLoginHelper loginHelper = new PlatformLoginHelper(activity);
                        loginHelper.loginWithAccount(activity, account, account, "GooglePlus",
                                account, false, false);
                    } else {
                        CommonUtils.showMessage(activity, R.string.login_fail);
                    }
                    break;
                default:
                    CommonUtils.showMessage(activity, R.string.login_fail);
                    break;
            }
        } else {
            CommonUtils.showMessage(activity, R.string.login_fail);
        }
    }

    /** The register entry of the toolbar opens the register screen. */
    static class RegisterClickListener implements View.OnClickListener {
        private final LoginSelectionActivity activity;

        RegisterClickListener(LoginSelectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, RegisterActivity.class));
        }
    }
}
