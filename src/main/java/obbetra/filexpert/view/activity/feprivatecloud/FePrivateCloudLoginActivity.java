/*
 * Shows either a private-cloud introduction list or a quota screen, and drives the login to that
 * cloud. onCreate registers with EventBus, reads the intent extras and picks a layout. With
 * "needAutoLogin" set, it starts a login before picking. Credentials come from the first stored
 * FolderMapping: its remote id goes into password and its path into account. login and the retry
 * path run the remote call on a new thread and switch on the "Result" code of the returned Bundle
 * on the main thread. Code 200 binds the token and closes the screen; the other codes open a login
 * screen or one of three confirm dialogs that lead back into login. Quota totals are static, so
 * they survive across instances, and they are updated by refreshPrivateCloudFlowInfo events.
 * Leaving outside flow-detail mode disconnects the remote client.
 */
package obbetra.filexpert.view.activity.feprivatecloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.privatecloud.PrivateCloudAccountManager;
import obbetra.filexpert.model.implement.net.privatecloud.PrivateCloudUtils;
import obbetra.filexpert.model.implement.net.privatecloud.RemoteFileClient;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.activity.store.StoreActivity;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.circleview.CircleProgressBarView;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class FePrivateCloudLoginActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity implements View.OnClickListener {
    /**
     * True only until the first initContentView in the process. The first opening therefore always
     * shows the list layout, even when an account is stored.
     */
    private static boolean firstLoad = true;
    /**
     * Static quota figures, written only by onEventMainThread. A new instance shows the last known
     * values until another event arrives.
     */
    private static long totalFlow = 0;
    private static long usedFlow = 0;
    private Button actionButton;
    private String account;
    private boolean autoLogin;
    private LinearLayout contentLayout;
    private boolean flowDetailMode;
    private LoadingDialog loadingDialog;
    private String password;
    private TextView percentText;
    private CircleProgressBarView progressView;
    private TextView remainingText;
    private Button reloginButton;
    protected Toolbar toolbar;
    private TextView totalText;
    private LinearLayout tpPrompt;
    private TextView usedText;

    public FePrivateCloudLoginActivity() {
        this.password = "";
        this.account = "";
        this.autoLogin = false;
        this.flowDetailMode = false;
    }

    /**
     * Loads model 14594 as the account manager and binds the token with an empty second argument.
     * If the manager or the bound account is null, nothing is refreshed and the screen stays open.
     * Otherwise the fragment root path is refreshed, the type-six refresh is added when
     * saveAccount is true, and the screen closes.
     */
    private void loginWithToken(String token, boolean saveAccount) {
        PrivateCloudAccountManager manager = (PrivateCloudAccountManager) ModelRegistry.loadModel(14594);
        if (manager != null) {
            AccountInfo account = manager.bindAccount(token, "");
            if (account != null) {
                UiEvents.refreshFragmentRootPath(account.getType(), account.getId(), account.getPath());
                if (saveAccount) {
                    UiEvents.refreshFragmentTypeSix(account.getType());
                }
                finish();
            }
        }
    }

    private void initContentView() {
        // Only the first mapping is used. With no mappings, account stays empty, and the check
        // below falls back to the list layout.
        List allFolderMappings = DaoManager.getCacheDao().loadFolderMappings();
        if (allFolderMappings != null && allFolderMappings.size() > 0) {
            this.password = ((FolderMapping) allFolderMappings.get(0)).getRemoteId();
            this.account = ((FolderMapping) allFolderMappings.get(0)).getPath();
        }
        if (firstLoad || TextUtils.isEmpty(this.account)) {
            setContentView(R.layout.ea);
            ((ListView) findViewById(R.id.gu)).setAdapter(new PrivateCloudAdapter(this));
            initBottomBar();
            firstLoad = false;
            return;
        }
        // Quota layout. The views bound here are the ones updateFlowInfo writes to, so that method
        // needs this layout.
        setContentView(R.layout.eb);
        this.progressView = (CircleProgressBarView) findViewById(R.id.gw);
        this.percentText = (TextView) findViewById(R.id.tg);
        this.totalText = (TextView) findViewById(R.id.tj);
        this.usedText = (TextView) findViewById(R.id.tl);
        this.remainingText = (TextView) findViewById(R.id.tn);
        this.tpPrompt = (LinearLayout) findViewById(R.id.tp);
        this.reloginButton = (Button) findViewById(R.id.tq);
        initBottomBar();
        // Detail mode hides the prompt and restyles the action button. Otherwise the prompt is
        // shown and the relogin button's clicks reach onClick's else branch, which opens
        // StoreActivity.
        if (this.flowDetailMode) {
            this.tpPrompt.setVisibility(View.GONE);
            this.contentLayout.setBackgroundResource(R.drawable.ad);
            this.actionButton.setBackgroundResource(R.drawable.af);
            this.actionButton.setText(R.string.z3);
        } else {
            this.tpPrompt.setVisibility(View.VISIBLE);
            this.reloginButton.setOnClickListener(this);
            this.contentLayout.setBackgroundResource(R.drawable.b5);
            this.actionButton.setBackgroundResource(R.drawable.b6);
            this.actionButton.setText(R.string.ht);
        }
        updateFlowInfo();
        // Skipped under auto-login, because readIntentExtras has already started login(true)
        // before this method runs.
        if (!this.autoLogin) {
            RemoteFileClient.fetchQuota(this.account);
        }
    }

    /**
     * Both layouts must contain n6 and n7, because this is called for each of them.
     */
    private void initBottomBar() {
        this.contentLayout = (LinearLayout) findViewById(R.id.n6);
        this.actionButton = (Button) findViewById(R.id.n7);
        this.actionButton.setOnClickListener(this);
    }

    /**
     * The percentage shows the share remaining, not the share used. With total 1000 and used 250,
     * remaining is 750, and 750/1000*100 gives 75%. With used 667, the result is 33.3, truncated
     * to 33%. A total of 0 shows 100% rather than dividing by zero.
     */
    private void updateFlowInfo() {
        long remaining = totalFlow - usedFlow;
        this.progressView.setMax(totalFlow);
        this.progressView.setProgress(usedFlow);
        if (totalFlow == 0) {
            this.percentText.setText("100%");
        } else {
            this.percentText.setText(((int) ((((float) remaining) / ((float) totalFlow)) * 100.0f)) + "%");
        }
        this.totalText.setText(Html.fromHtml(PrivateCloudUtils.formatSize(totalFlow)));
        this.usedText.setText(Html.fromHtml(PrivateCloudUtils.formatSize(usedFlow)));
        this.remainingText.setText(Html.fromHtml(PrivateCloudUtils.formatSize(remaining)));
    }

    /**
     * Runs before initContentView and initToolbar, so both see flowDetailMode already set.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.autoLogin = intent.getBooleanExtra("needAutoLogin", false);
            this.flowDetailMode = intent.getBooleanExtra("isFlowDetail", false);
            if (this.autoLogin) {
                login(true);
            }
        }
    }

    /**
     * Built on first use and reused afterwards. The action button hides it, disconnects and closes
     * the screen, the same outcome as a released back key.
     */
    private void showCancelDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog.LoadingDialogBuilder(this).setMessage(getString(R.string.lo)).setActionText(getString(R.string.c5)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FePrivateCloudLoginActivity.this.loadingDialog.hide();
                    FePrivateCloudLoginActivity.this.logoutAndFinish();
                }
            }).setKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Releasing back hides the dialog and consumes the key. The screen
                    // disconnects and closes 300 ms later. Other keys pass through.
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // Back key-down is consumed without acting, so only the release triggers the
                    // close.
                    if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    }
                    FePrivateCloudLoginActivity.this.loadingDialog.hide();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FePrivateCloudLoginActivity.this.logoutAndFinish();
                        }
                    }, 300);
                    return true;
                }
            }).build();
        }
        this.loadingDialog.show();
    }

    /**
     * On confirmation, queryDevice fills a new Bundle on a new thread, and the result is handled
     * on the main thread. Code 200 binds with saveAccount true, and 405 opens the relogin dialog.
     * Any other code shows this dialog again, which repeats until the call succeeds or the user
     * declines.
     */
    private void showRetryDialog() {
        DialogHelper.showTitledConfirm(this, R.string.hu, R.string.hv, R.string.c5, R.string.hw, new Runnable() {
            @Override
            public void run() {
                FePrivateCloudLoginActivity.this.showCancelDialog();
                Observable.just(FePrivateCloudLoginActivity.this).observeOn(Schedulers.newThread()).map(new Func1<FePrivateCloudLoginActivity, Bundle>() {
                    public Bundle loadBundle(FePrivateCloudLoginActivity fePrivateCloudLoginActivity) {
                        Bundle bundle = new Bundle();
                        RemoteFileClient.queryDevice(bundle);
                        return bundle;
                    }

                    @Override
                    public Bundle call(FePrivateCloudLoginActivity fePrivateCloudLoginActivity) {
                        return loadBundle(fePrivateCloudLoginActivity);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bundle>() {
                    public void handleBundle(Bundle data) {
                        // A result that arrives after the screen started finishing is dropped.
                        if (FePrivateCloudLoginActivity.this.isFinishing()) {
                            return;
                        }
                        if (FePrivateCloudLoginActivity.this.loadingDialog != null) {
                            FePrivateCloudLoginActivity.this.loadingDialog.hide();
                        }
                        switch (data.getInt("Result")) {
                            case 200:
                                FePrivateCloudLoginActivity.this.loginWithToken(data.getString("AuthToken"), true);
                                return;
                            case 405:
                                FePrivateCloudLoginActivity.this.showReloginDialog();
                                return;
                            default:
                                FePrivateCloudLoginActivity.this.showRetryDialog();
                                return;
                        }
                    }

                    @Override
                    public void call(Bundle bundle) {
                        handleBundle(bundle);
                    }
                });
            }
        });
    }

    /**
     * Both this dialog and the error dialog lead to login(true) on confirmation.
     */
    private void showReloginDialog() {
        DialogHelper.showTitledConfirm(this, R.string.hu, R.string.hv, R.string.c5, R.string.hw, new Runnable() {
            @Override
            public void run() {
                FePrivateCloudLoginActivity.this.login(true);
            }
        });
    }

    private void showErrorDialog() {
        DialogHelper.showTitledConfirm(this, R.string.hy, R.string.hz, R.string.c5, R.string.hx, new Runnable() {
            @Override
            public void run() {
                FePrivateCloudLoginActivity.this.login(true);
            }
        });
    }

    /**
     * Disconnects before finish, so leaving the screen this way also ends the remote session.
     */
    private void logoutAndFinish() {
        RemoteFileClient.disconnect();
        finish();
    }

    /**
     * Detail mode only closes from the navigation button. The login mode also disconnects.
     */
    protected void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.ek);
        this.toolbar.setTitleTextAppearance(this, R.style.co);
        this.toolbar.setNavigationIcon(R.drawable.h2);
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        if (this.flowDetailMode) {
            this.toolbar.setTitle(R.string.z6);
        } else {
            this.toolbar.setTitle(R.string.h8);
        }
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FePrivateCloudLoginActivity.this.flowDetailMode) {
                    FePrivateCloudLoginActivity.this.finish();
                } else {
                    FePrivateCloudLoginActivity.this.logoutAndFinish();
                }
            }
        });
    }

    /**
     * Without a network it shows only the Wi-Fi prompt. Otherwise the worker thread fills empty
     * credentials from the first mapping; with no mapping it returns a local 401, which opens
     * NewLoginActivity. A null result from RemoteFileClient.login leads to the error dialog. Codes
     * 404 and 408 share the retry dialog.
     */
    public void login(final boolean saveAccount) {
        if (!HttpUtils.isNetworkConnected(this)) {
            DialogHelper.showWifiPrompt(this);
        } else {
            showCancelDialog();
            Observable.just(this).observeOn(Schedulers.newThread()).map(new Func1<FePrivateCloudLoginActivity, Bundle>() {
                public Bundle loadBundle(FePrivateCloudLoginActivity fePrivateCloudLoginActivity) {
                    if (TextUtils.isEmpty(FePrivateCloudLoginActivity.this.password)) {
                        List allFolderMappings = DaoManager.getCacheDao().loadFolderMappings();
                        if (allFolderMappings == null || allFolderMappings.size() <= 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("Result", 401);
                            return bundle;
                        }
                        // Written from the worker thread; these fields are read by
                        // onActivityResult and later login calls.
                        FePrivateCloudLoginActivity.this.password = ((FolderMapping) allFolderMappings.get(0)).getRemoteId();
                        FePrivateCloudLoginActivity.this.account = ((FolderMapping) allFolderMappings.get(0)).getPath();
                    }
                    return RemoteFileClient.login(FePrivateCloudLoginActivity.this.account, FePrivateCloudLoginActivity.this.password);
                }

                @Override
                public Bundle call(FePrivateCloudLoginActivity fePrivateCloudLoginActivity) {
                    return loadBundle(fePrivateCloudLoginActivity);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bundle>() {
                public void handleBundle(Bundle data) {
                    if (!FePrivateCloudLoginActivity.this.isFinishing()) {
                        if (FePrivateCloudLoginActivity.this.loadingDialog != null) {
                            FePrivateCloudLoginActivity.this.loadingDialog.hide();
                        }
                        if (data == null) {
                            FePrivateCloudLoginActivity.this.showErrorDialog();
                            return;
                        }
                        switch (data.getInt("Result")) {
                            case 200:
                                FePrivateCloudLoginActivity.this.loginWithToken(data.getString("AuthToken"), saveAccount);
                                return;
                            case 401:
                                Intent intent = new Intent(FePrivateCloudLoginActivity.this, NewLoginActivity.class);
                                // The result comes back in onActivityResult, which does not check
                                // the request code.
                                FePrivateCloudLoginActivity.this.startActivityForResult(intent, 100);
                                return;
                            case 404:
                            case 408:
                                FePrivateCloudLoginActivity.this.showRetryDialog();
                                return;
                            case 405:
                                FePrivateCloudLoginActivity.this.showReloginDialog();
                                return;
                            default:
                                FePrivateCloudLoginActivity.this.showErrorDialog();
                                return;
                        }
                    }
                }

                @Override
                public void call(Bundle bundle) {
                    handleBundle(bundle);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code. If the first mapping's remote id now differs from
        // password, for example after a different account was stored through NewLoginActivity, the
        // stored values are adopted and login(false) runs. An unchanged id does nothing.
        List allFolderMappings = DaoManager.getCacheDao().loadFolderMappings();
        if (allFolderMappings != null && allFolderMappings.size() > 0) {
            String remoteId = ((FolderMapping) allFolderMappings.get(0)).getRemoteId();
            // log in again only when a different account was stored
            if (!remoteId.equals(this.password)) {
                this.password = remoteId;
                this.account = ((FolderMapping) allFolderMappings.get(0)).getPath();
                login(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The action button opens the store in detail mode; otherwise it counts event 427 and logs
        // in without the extra refresh. Every other view routed here opens the store.
        if (view.getId() == R.id.n7) {
            if (this.flowDetailMode) {
                StoreActivity.start(this, 0);
            } else {
                StatsCollector.countEvent(427);
                login(false);
            }
        } else {
            StoreActivity.start(this, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applySkinTheme(this);
        // Registered before the layout is built and unregistered in onDestroy, so quota events
        // reach only live instances.
        EventBus.getDefault().register(this);
        readIntentExtras();
        initContentView();
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.loadingDialog != null) {
            this.loadingDialog.hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UiCommandEvent event) {
        UiCommandEvent.UiAction action = event.getAction();
        Bundle extras = event.getExtras();
        switch (action) {
            case refreshPrivateCloudFlowInfo:
                totalFlow = extras.getLong("Total");
                usedFlow = extras.getLong("Used");
                updateFlowInfo();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // back key
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back closes on key-down, disconnecting outside detail mode. The event is still
            // passed to super afterwards.
            if (this.flowDetailMode) {
                finish();
            } else {
                logoutAndFinish();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
