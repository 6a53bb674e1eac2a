/*
 * Handles account sign-in and sign-out against the account source that ModelRegistry returns:
 * password login, third-party platform authorization followed by a server login, phone-code
 * checks, and logout after a confirmation dialog. Blocking calls run on RxJava background
 * schedulers. Results reach a LoginCallback: login, checkAccount and logout switch back to the
 * main thread, while loginThirdParty calls back on its worker thread. accessToken and userId are
 * shared instance state; the login methods write them, and later callbacks read them. busy is
 * static, so a logout in progress blocks a second one from any instance.
 */
package obbetra.filexpert.view.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.GoogleVerifier;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.gcloud.CloudClient;
import obbetra.filexpert.model.implement.net.gcloud.GCloudAccountSource;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

public class LoginManager {

    private Context context;
    private GCloudAccountSource accountService;

    /**
     * Holds AccountInfo.getName() from the last successful login on this instance; null until
     * then.
     */
    private String accessToken;
    private int userId;

    /**
     * Static so it covers every LoginManager instance; it is set when a confirmed logout starts
     * and cleared on the main thread once that logout reports back.
     */
    private static boolean busy = false;

    public LoginManager(Context context) {
        this.context = context;
        accessToken = null;
        accountService = (GCloudAccountSource) ModelRegistry.loadModel(13824);
    }

    public void authorize(final Platform platform, final LoginCallback callback) {
        // Drops any stored authorization, so each call asks the user to authorize again.
        if (platform.isValid()) {
            platform.removeAccount();
        }

        // WeChat authorization is not started unless the app is installed; code 8 is reported
        // immediately.
        if (platform.getName().equals(Wechat.NAME) && !isWeChatInstalled(context)) {
            callback.onFailure(8);
        } else {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
                    if (action == 1) {
                        // Authorization succeeded; the server login follows
                        callback.onSuccess(7, "", -1);
                        // The platform's local database now holds the authorized user's id and
                        // name, which become the server login's username and alias.
                        String openId = platform.getDb().getUserId();
                        String userName = platform.getDb().getUserName();
                        loginThirdParty(openId, platform.getName(), userName, callback);
                    }
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    if (action == 1) {
                        platform.removeAccount();
                        callback.onFailure(5);
                    }
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    if (action == 1) {
                        callback.onFailure(6);
                    }
                }
            });
            platform.SSOSetting(false);
            platform.authorize();
        }
    }

    /**
     * Scans every installed package for the WeChat package name; a null list counts as not
     * installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> packs = context.getPackageManager()
                .getInstalledPackages(0);
        if (packs != null) {
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                if (p.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs accountService.login on a new thread, stores the token and id when Result is 0, then
     * reports on the main thread: success carries the stored accessToken and userId, and any other
     * Result value is passed unchanged as the failure code.
     */
    public void login(final String username, final String password, final String alias,
                      final String phoneId, final String mailId, final LoginCallback callback) {
        Observable.just(0)
                .observeOn(Schedulers.newThread())
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer integer) {
                        Bundle bundle = accountService.login(username, password, alias, phoneId, mailId);
                        int errCode = bundle.getInt("Result");
                        if (errCode == 0) {
                            AccountInfo accountInfo = (AccountInfo) bundle.getSerializable("Account");
                            if (accountInfo != null) {
                                accessToken = accountInfo.getName();
                                userId = accountInfo.getId();
                            }
                        }
                        return errCode;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer errCode) {
                        if (errCode == 0) {
                            callback.onSuccess(0, accessToken, userId);
                        } else {
                            callback.onFailure(errCode);
                        }
                    }
                });
    }

    /**
     * Reuses the password login with the open id as username, an empty password and phone id, and
     * the platform name in the mailId slot. There is no switch back to the main thread, so callers
     * must post UI work themselves.
     */
    public void loginThirdParty(final String openId, final String platformName, final String userName, final LoginCallback callback) {
        Observable.just(0)
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        Bundle loginResult = accountService.login(openId, "", userName, "", platformName);
                        int errCode = loginResult.getInt("Result");
                        if (errCode == 0) {
                            AccountInfo accountInfo = (AccountInfo) loginResult.getSerializable("Account");
                            if (accountInfo != null) {
                                accessToken = accountInfo.getName();
                                userId = accountInfo.getId();
                                callback.onSuccess(0, accessToken, userId);
                            }
                        } else {
                            callback.onFailure(errCode);
                        }
                    }
                });
    }

    /**
     * Runs the phone-code check on the io scheduler, and any non-null result counts as success.
     * The success callback reports whatever accessToken and userId this instance last stored: null
     * and 0 if no login has happened here.
     */
    public void checkAccount(final String account, final String code, final LoginCallback callback) {
        Observable.just(1)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, Object>() {
                    @Override
                    public Object call(Integer integer) {
                        return CloudClient.verifyPhoneCode(account, code);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        if (result != null) {
                            callback.onSuccess(0, accessToken, userId);
                        } else {
                            callback.onFailure(8);
                        }
                    }
                });
    }

    /**
     * Shows a confirmation dialog; only the positive button logs out, and the neutral one just
     * closes the dialog.
     */
    public void logout(final LoginCallback callback, final ConfirmCallback confirmCb) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        customBuilder.setMessage(R.string.m1);
        customBuilder.setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignore repeated clicks while a logout is still running
                if (!busy) {
                    busy = true;
                    Observable.just(0)
                            .observeOn(Schedulers.newThread())
                            .map(new Func1<Integer, Boolean>() {
                                @Override
                                public Boolean call(Integer integer) {
                                    // Captured before logoutAccount so the id of the account being
                                    // removed is still known for the fragment cleanup and the
                                    // success callback.
                                    userId = accountService.getAccountId();
                                    boolean success = accountService.logoutAccount();
                                    // Only on success are purchase state reset, subscriptions
                                    // re-synced and the UI told to clear the account and drop that
                                    // user's fragments; a failed logout leaves all of these
                                    // untouched.
                                    if (success) {
                                        PurchaseUtils.resetPurchaseState();
                                        GoogleVerifier.syncSubscriptions(context);
                                        UiEvents.updateGCloudAccount(null);
                                        UiEvents.controlLeftDrawerTwo(13824);
                                        UiEvents.deleteFragment(13824, userId);
                                        UiEvents.deleteFragment(14594, userId);
                                        PurchaseUtils.reportBootStats();
                                    }
                                    return success;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean success) {
                                    // Cleared whatever the outcome, so a later logout can run
                                    // after a failure.
                                    busy = false;
                                    if (success) {
                                        callback.onSuccess(0, "", userId);
                                    } else {
                                        callback.onFailure(8);
                                    }
                                }
                            });
                    // The dialog closes and confirmCb runs right after the logout is scheduled,
                    // without waiting for its result.
                    dialog.cancel();
                    DialogManager.dismissCurrent();
                    if (confirmCb != null) confirmCb.onConfirm();
                }
            }
        });
        customBuilder.setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                DialogManager.dismissCurrent();
            }
        });
        DialogManager.showDialog(customBuilder.create());
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Failure codes seen here are 5 (platform error), 6 (cancelled) and 8 (WeChat missing, code
     * check failed or logout failed), plus any nonzero server Result. onSuccess uses msgCode 7
     * with "" and -1 when platform authorization finishes, and 0 after a completed login, check or
     * logout.
     */
    public interface LoginCallback {
        void onFailure(int errCode);

        void onSuccess(int msgCode, String extra, int userId);
    }
}
