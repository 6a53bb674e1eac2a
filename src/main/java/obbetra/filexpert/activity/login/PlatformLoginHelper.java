package obbetra.filexpert.activity.login;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import obbetra.filexpert.R;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * Signs in to the app's cloud account, either through a social platform or with an account name,
 * and signs out. No sign-in service is connected, so every sign-in ends with the login-failure
 * message and nothing is stored; signing out drops the stored token and user name.
 */
public class PlatformLoginHelper {
    private final Context context;

    public PlatformLoginHelper(Context context) {
        this.context = context;
    }

    /** Authorizes the platform; a completed authorization signs in with the platform's user. */
    public void loginWithPlatform(Platform platform, final Activity activity, final boolean quiet,
                                  final boolean bind) {
        if (platform == null) {
            CommonUtils.showMessage(activity, R.string.login_fail);
            return;
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                loginWithAccount(activity, p.getDb().getUserId(), p.getDb().getUserName(),
                        p.getName(), p.getDb().getUserName(), quiet, bind);
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                showFailure(activity);
            }

            @Override
            public void onCancel(Platform p, int action) {
                showFailure(activity);
            }
        });
        platform.authorize();
    }

    /** Signs in with an account of the named platform; no account server answers here. */
    public void loginWithAccount(Activity activity, String openId, String userName,
                                 String platformName, String alias, boolean quiet, boolean bind) {
        showFailure(activity);
    }

    /** Forgets the stored sign-in. */
    public void logout(Activity activity) {
        SettingsStore settings = SettingsStore.getInstance(context);
        settings.remove("feToken");
        settings.remove("feUsername");
        LoginSession.setLoggedIn(false);
    }

    private static void showFailure(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showMessage(activity, R.string.login_fail);
            }
        });
    }
}
