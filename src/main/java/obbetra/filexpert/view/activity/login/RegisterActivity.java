/*
 * Shows the registration screen: the login base activity hosts the fragment from createFragment
 * and uses the title from getToolbarTitle.
 */
package obbetra.filexpert.view.activity.login;

import android.support.v4.app.Fragment;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.login.base.LoginActivityBase;

public class RegisterActivity extends LoginActivityBase {


    @Override
    public Fragment createFragment() {
        return new RegisterFragment();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.hy);
    }
}
