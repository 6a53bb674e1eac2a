/*
 * Hosts RegisterFragment under a toolbar titled with gcloud_register, storing the created fragment
 * in the inherited field before returning it.
 */
package obbetra.filexpert.activity.login;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.toolbarActivity.ToolbarActivityBase;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;

public class RegisterActivity extends ToolbarActivityBase {

    @Override
    public String getTitleText() {
        return getString(R.string.gcloud_register);
    }

    @Override
    public ToolbarFragmentBase createFragment() {
        fragment = new RegisterFragment();
        return fragment;
    }
}
