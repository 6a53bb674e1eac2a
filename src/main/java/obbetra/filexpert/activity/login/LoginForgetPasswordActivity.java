/*
 * Hosts LoginForgetPasswordFragment under a toolbar titled with gcloud_forget_password;
 * createFragment stores the new fragment in the inherited field as well as returning it.
 */
package obbetra.filexpert.activity.login;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.toolbarActivity.ToolbarActivityBase;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;

public class LoginForgetPasswordActivity extends ToolbarActivityBase {

    @Override
    public String getTitleText() {
        return getString(R.string.gcloud_forget_password);
    }

    @Override
    public ToolbarFragmentBase createFragment() {
        fragment = new LoginForgetPasswordFragment();
        return fragment;
    }
}
