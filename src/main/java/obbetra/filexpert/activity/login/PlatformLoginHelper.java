package obbetra.filexpert.activity.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.net.gcloud.CloudConstants;
import obbetra.filexpert.model.implement.net.gcloud.GCloudAccountSource;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * Signs in to the app's cloud account, either through a social platform or with an account name,
 * signs a new account up (and in), and signs out. A sign-in goes to the account server (the cloud
 * account source, the "accountsUrl" setting), which stores the account, its token and user name
 * where the cloud screens read them, and closes the screen; a refused one shows the login-failure
 * message, a refused sign-up the cloud's message for the server's code (an existing account's).
 * Signing out drops the stored token and user name.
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
                showFailure(activity, R.string.login_fail);
            }

            @Override
            public void onCancel(Platform p, int action) {
                showFailure(activity, R.string.login_fail);
            }
        });
        platform.authorize();
    }

    /** Signs in with an account of the named platform: its user id, no password. */
    public void loginWithAccount(Activity activity, String openId, String userName,
                                 String platformName, String alias, boolean quiet, boolean bind) {
        login(activity, openId, "", userName, platformName);
    }

    /** Signs in with the account and password typed in the log-in form. */
    public void loginWithPassword(Activity activity, String account, String password) {
        login(activity, account, password, null, "valvolio");
    }

    /** Signs up with the account, password and nickname typed in the register form. */
    public void register(Activity activity, String account, String password, String nickName) {
        login(activity, account, password, nickName, "NewUser");
    }

    /** Asks the account server on a new thread; signed in, the screen closes. */
    private void login(final Activity activity, final String account, final String password,
                       final String alias, final String type) {
        new Thread() {
            @Override
            public void run() {
                Bundle result = ((GCloudAccountSource) ModelRegistry.loadModel(13824))
                        .login(account, password, alias, "", type);
                int code = result.getInt("Result");
                if (code != 0) {
                    showFailure(activity, type.equals("NewUser")
                            ? (Integer) CloudConstants.getErrorMessages().get(code) : R.string.login_fail);
                    return;
                }
                LoginSession.setLoggedIn(true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }.start();
    }

    /**
     * Forgets the stored sign-in; the account server's sign-out, on a new thread, also drops the
     * account the cloud screens list, which a later sign-in would otherwise find twice.
     */
    public void logout(Activity activity) {
        new Thread() {
            @Override
            public void run() {
                ((GCloudAccountSource) ModelRegistry.loadModel(13824)).logoutAccount();
            }
        }.start();
        SettingsStore settings = SettingsStore.getInstance(context);
        settings.remove("feToken");
        settings.remove("feUsername");
        LoginSession.setLoggedIn(false);
    }

    private static void showFailure(final Activity activity, final int messageId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showMessage(activity, messageId);
            }
        });
    }
}
