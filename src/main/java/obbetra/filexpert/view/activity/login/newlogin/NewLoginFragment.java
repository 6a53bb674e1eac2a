/*
 * Runs the sign-in screen. onCreate builds the shared progress dialog and LoginManager and
 * registers on the EventBus; onCreateView binds the widgets and shows one of two layouts. onClick
 * routes taps to password login, the forgot-password screen or loginWithPlatform.
 * loginWithPlatform either opens the Google account chooser or builds a provider Platform by
 * reflection and passes it to LoginManager.authorize, and LoginResultEvent posts reach the same
 * method. Each login path shows progressDialog first and hides it from its callback; on success
 * the host activity is finished and, when reportResult is set, a fragment is added through
 * UiEvents.
 */
package obbetra.filexpert.view.activity.login.newlogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PermissionUtils;
import obbetra.filexpert.model.implement.net.gcloud.CloudConstants;
import obbetra.filexpert.view.activity.login.ForgetPasswordActivity;
import obbetra.filexpert.view.activity.login.LoginManager;
import obbetra.filexpert.view.customview.FtpMenuView;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

/**
 * Implements OnClickListener itself, so one switch on the view id in onClick serves every
 * clickable widget bound in bindViews.
 */
public class NewLoginFragment extends Fragment implements View.OnClickListener
{
    /**
     * Created in initialize and reused by every login path; the null check there keeps an instance
     * that already exists.
     */
    private LoginManager loginService;
    private MaterialEditText accountInput;
    private MaterialEditText passwordInput;
    private CheckBox showPasswordBox;
    /**
     * Built in initialize; a tap on the rs button attaches it.
     */
    private FtpMenuView loadingView;
    private Activity hostActivity;
    private RelativeLayout primaryLayout;
    /**
     * Shared by the password, Google and provider logins; showProgressDialog and
     * hideProgressDialog check isShowing first, so a repeated call does nothing.
     */
    private LoadingDialog progressDialog;
    private RelativeLayout secondaryLayout;
    private TextView forgetPasswordLink;
    /**
     * False by default; when true, a successful login also calls UiEvents.addFragment(13824,
     * result, R.string.a30) after finishing the host activity.
     */
    private boolean reportResult = false;

    /**
     * Stores param1 in the arguments bundle as both key and value, e.g. newInstance2("x") stores
     * "x" under "x"; this class never reads its arguments.
     */
    public static NewLoginFragment newInstance2(String param1)
    {
        Bundle bundle = new Bundle();
        bundle.putString(param1, param1);
        NewLoginFragment myTestFragment = new NewLoginFragment();
        myTestFragment.setArguments(bundle);
        return myTestFragment;
    }

    @Override
    public void onActivityCreated(Bundle b)
    {
        super.onActivityCreated(b);
    }


    /**
     * The id is a drawable resource used as the provider key: R.drawable.jb selects Google, any
     * other id is looked up in CloudConstants.getProviderClasses(), and an id with no mapped class
     * does nothing.
     */
    private void loginWithPlatform(int id)
    {
        if (id == R.drawable.jb)
        {
            // Use Google Service
            if (AppInfoUtils.isApi23OrAbove())
            {
                // On API 23 and above the first account permission must be granted at runtime; if
                // it is missing, it is requested with request code 4 and the chooser is not opened
                // in this call, and the outcome arrives in the host activity's
                // onRequestPermissionsResult.
                if (!PermissionUtils.isPermissionGranted(hostActivity, PermissionUtils.ACCOUNT_PERMISSIONS[0]))
                {
                    hostActivity.requestPermissions(PermissionUtils.ACCOUNT_PERMISSIONS, 4);
                }
                else
                {
                    chooseGoogleAccount();
                }
            }
            else
            {
                // Below API 23 permissions are granted at install time, so the chooser opens
                // directly.
                chooseGoogleAccount();
            }
        }
        else
        {
            // Use Other Service
            Class platformClass = (Class) CloudConstants.getProviderClasses().get(id);
            if (platformClass != null)
            {
                Object platform = null;
                try
                {
                    // The provider class must expose a public constructor that takes a Context;
                    // the host activity is passed to it.
                    Constructor constructor = platformClass.getConstructor(Context.class);
                    platform = constructor.newInstance(hostActivity);
                }
                catch (java.lang.InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.getStackTrace();
                }
                catch (NoSuchMethodException e)
                {
                    e.getStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.getStackTrace();
                }

                // The dialog is shown before authorize so it covers the whole request; the
                // callbacks from createLoginCallback hide it again.
                showProgressDialog();
                loginService.authorize((Platform) platform, createLoginCallback());
            }
        }
    }

    /**
     * Looks up every widget in the inflated view and routes all seven clickable ones to onClick;
     * this must run before updateLayoutVisibility, which uses primaryLayout and secondaryLayout.
     */
    private void bindViews(View view)
    {
        ImageView loginBtn = (ImageView) view.findViewById(R.id.rp);
        ImageView portalBtn = (ImageView) view.findViewById(R.id.rs);
        accountInput = (MaterialEditText) view.findViewById(R.id.p9);
        passwordInput = (MaterialEditText) view.findViewById(R.id.pd);
        forgetPasswordLink = (TextView) view.findViewById(R.id.rn);
        showPasswordBox = (CheckBox) view.findViewById(R.id.i8);
        ImageView breatheBtn = (ImageView) view.findViewById(R.id.rz);
        ImageView btn3 = (ImageView) view.findViewById(R.id.ry);
        ImageView btn1 = (ImageView) view.findViewById(R.id.rx);
        primaryLayout = (RelativeLayout) view.findViewById(R.id.rr);
        secondaryLayout = (RelativeLayout) view.findViewById(R.id.ru);
        portalBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetPasswordLink.setOnClickListener(this);
        showPasswordBox.setOnClickListener(this);
        breatheBtn.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn1.setOnClickListener(this);
    }

    /**
     * Runs after a successful login: it publishes remoteAccount through
     * UiEvents.updateGCloudAccount, sends 13824 to controlLeftDrawerTwo and hands the host
     * activity to PurchaseUtils.handlePurchaseEntry.
     */
    private void handleLoginFailure(String remoteAccount, int cloudType)
    {
        UiEvents.updateGCloudAccount(remoteAccount);
        UiEvents.controlLeftDrawerTwo(13824);
        PurchaseUtils.handlePurchaseEntry(hostActivity);
    }

    /**
     * Rejects the input and shows R.string.gh when either field is empty; callers pass trimmed
     * text, so input made only of spaces counts as empty.
     */
    private boolean validateCredentials(String username, String password, View anchorView)
    {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
        {
            ToastHelper.showSuccessToast(hostActivity, R.string.gh);
            return false;
        }
        return true;
    }

    private void updateLayoutVisibility()
    {
        // Exactly one of the two layouts is visible: primaryLayout when
        // LocaleUtils.usePhoneAccount() is true, secondaryLayout otherwise.
        if (LocaleUtils.usePhoneAccount())
        {
            primaryLayout.setVisibility(View.VISIBLE);
            secondaryLayout.setVisibility(View.GONE);
        }
        else
        {
            primaryLayout.setVisibility(View.GONE);
            secondaryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hostActivity must be set before createProgressDialog because the dialog builder takes it;
     * loginService is created only when it is absent.
     */
    private void initialize()
    {
        this.loadingView = new FtpMenuView(getActivity());
        this.hostActivity = this.getActivity();
        createProgressDialog();
        if (loginService == null)
        {
            loginService = new LoginManager(hostActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initialize();
        // Registering in onCreate, before the view exists, lets a LoginResultEvent be handled as
        // soon as the fragment is created; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void createProgressDialog()
    {
        // Any key press while the dialog is shown hides it, and returning true consumes the event.
        progressDialog = new LoadingDialog.LoadingDialogBuilder(hostActivity).setMessage(getString(R.string.f6)).setActionVisibility(View.GONE).setKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                progressDialog.hide();
                return true;
            }
        }).build();
    }

    private void startAddAccount()
    {
        // Below API 18 this does nothing. Otherwise it opens the system add-account screen limited
        // to Google accounts with request code 1, and the result returns to this fragment's
        // onActivityResult.
        if (AppInfoUtils.isApi18OrAbove())
        {
            Intent accountIntent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            accountIntent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
            startActivityForResult(accountIntent, 1);
        }
    }

    public void showProgressDialog()
    {
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    /**
     * Read only by the success paths, so it must be set before a login completes to take effect.
     */
    public void setReportResult(boolean reportResult)
    {
        this.reportResult = reportResult;
    }

    protected void hideProgressDialog()
    {
        if (progressDialog.isShowing())
        {
            progressDialog.hide();
        }
    }

    /**
     * Lists the device's Google accounts plus one trailing add-account entry; with no Google
     * accounts it goes straight to the system add-account screen.
     */
    public void chooseGoogleAccount()
    {
        AccountManager am = AccountManager.get(hostActivity);
        //get account, if any.
        Account[] accounts = am.getAccountsByType("com.google");
        if (accounts != null && accounts.length > 0)
        {
            // One extra slot holds the R.string.of entry: with two accounts names has length 3,
            // indexes 0 and 1 hold the account names and index 2 the add entry.
            final String names[] = new String[accounts.length + 1];
            for (int i = 0; i < accounts.length; i++)
            {
                names[i] = accounts[i].name;
            }
            names[names.length - 1] = getString(R.string.of);
            DialogView.Builder builder = new DialogView.Builder(hostActivity).setTitle3(getString(R.string.r0)).setItems(names, new OperationDialog.OnButtonClickListener()
            {
                @Override
                public void onClick(OperationDialog dialog, int which)
                {
                    DialogManager.dismissCurrent();
                    dialog.dismiss();
                    String text = names[which];
                    // The choice is decided by its text, so an entry equal to R.string.of starts
                    // the add flow; any other entry shows the dialog and calls loginThirdParty
                    // with the account name as both first and third argument and "GooglePlus" as
                    // the type.
                    if (text.equals(getString(R.string.of)))
                    {
                        startAddAccount();
                    }
                    else
                    {
                        showProgressDialog();
                        loginService.loginThirdParty(text, "GooglePlus", text, createLoginCallback());
                    }
                }
            }).setNegativeButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener()
            {
                @Override
                public void onClick(OperationDialog paramOperationDialog, int paramInt)
                {
                    DialogManager.dismissCurrent();
                }
            });
            DialogManager.showDialog(hostActivity, builder.create());
        }
        else
        {
            startAddAccount();
        }
    }

    /**
     * Shared callback for the Google and provider logins, and the success handling depends on
     * cloudType: 0 completes the login, 7 shows the R.string.bp toast, and any other value does
     * nothing, so the dialog stays as it was.
     */
    public LoginManager.LoginCallback createLoginCallback()
    {
        return new LoginManager.LoginCallback()
        {

            @Override
            public void onSuccess(int cloudType, final String remoteAccount, final int result)
            {
                if (cloudType == 0)
                {
                    // observeOn moves the map step to the main thread, where the dialog and toast
                    // are touched; the account is published and the toast shown first, and 300 ms
                    // later the activity finishes.
                    Observable.just(remoteAccount).observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, Integer>()
                    {
                        @Override
                        public Integer call(String value)
                        {
                            handleLoginFailure(value, result);
                            hideProgressDialog();
                            ToastHelper.showInfoToast(hostActivity, R.string.lx);
                            return result;
                        }
                    }).delay(300L, TimeUnit.MILLISECONDS)
                            .subscribe(new Action1<Integer>()
                            {
                                @Override
                                public void call(Integer value)
                                {
                                    hostActivity.finish();
                                    if (reportResult)
                                    {
                                        UiEvents.addFragment(13824, value, R.string.a30);
                                    }
                                }
                            }, new Action1<Throwable>()
                            {
                                @Override
                                public void call(Throwable throwable)
                                {
                                    throwable.printStackTrace();
                                }
                            });
                }
                else if (cloudType == 7)
                {
                    // Hides the dialog and shows R.string.bp on the main thread, then after 1000
                    // ms switches back to the main thread and shows the dialog again.
                    Observable.just(0).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Integer, Integer>()
                    {
                        @Override
                        public Integer call(Integer value)
                        {
                            hideProgressDialog();
                            ToastHelper.showInfoToast(hostActivity, R.string.bp);
                            return value;
                        }

                    }).delay(1000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>()
                            {
                                @Override
                                public void call(Integer value)
                                {
                                    showProgressDialog();
                                }
                            }, new Action1<Throwable>()
                            {
                                @Override
                                public void call(Throwable throwable)
                                {
                                    throwable.printStackTrace();
                                }

                            });
                }
            }

            @Override
            public void onFailure(int type)
            {
                // The failure type is the key into CloudConstants.getErrorMessages(), which gives
                // the message resource for the toast.
                int resId = (Integer) CloudConstants.getErrorMessages().get(type);
                ToastHelper.showSuccessToast(hostActivity, resId);
                // Posting through a view queues the hide on the UI thread, so it runs on the main
                // thread whichever thread calls onFailure.
                forgetPasswordLink.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideProgressDialog();
                    }
                });
            }
        };
    }

    @Override
    public void onClick(View v)
    {
        // Handles every listener set in bindViews; the rx, ry and rz buttons map to the pt, io and
        // jb provider keys of loginWithPlatform.
        switch (v.getId())
        {
            case R.id.rs:
                loadingView.attachView();
                break;
            case R.id.rn:
                Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the forgot-password screen in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                break;
            case R.id.rx:
                loginWithPlatform(R.drawable.pt);
                break;
            case R.id.ry:
                loginWithPlatform(R.drawable.io);
                break;
            case R.id.rz:
                loginWithPlatform(R.drawable.jb);
                break;
            case R.id.rp:
                // Both fields are trimmed before they are checked and sent, so "  a  " is sent as
                // "a".
                final String userAccount = accountInput.getText().toString().trim();
                final String userPwd = passwordInput.getText().toString().trim();
                if (validateCredentials(userAccount, userPwd, accountInput))
                {
                    // Shown directly rather than through showProgressDialog; the callback below
                    // hides it on both outcomes.
                    progressDialog.show();

                    // null is passed for the third and fourth arguments, and "valvolio" as the
                    // source tag.
                    loginService.login(userAccount, userPwd, null, null, "valvolio", new LoginManager.LoginCallback()
                    {
                        @Override
                        public void onSuccess(int cloudType, final String remoteAccount, final int result)
                        {
                            // Unlike createLoginCallback, this success path does not check
                            // cloudType and finishes the activity at once, with no delay.
                            handleLoginFailure(remoteAccount, result);
                            hideProgressDialog();
                            hostActivity.finish();
                            if (reportResult)
                            {
                                UiEvents.addFragment(13824, result, R.string.a30);
                            }
                        }

                        @Override
                        public void onFailure(int type)
                        {
                            // Failure is handled as in createLoginCallback: a toast from the error
                            // map, then the hide is posted to the UI thread.
                            int resId = (Integer) CloudConstants.getErrorMessages().get(type);
                            ToastHelper.showSuccessToast(hostActivity, resId);
                            forgetPasswordLink.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    hideProgressDialog();
                                }
                            });
                        }

                    });
                }
                break;
            case R.id.i8:
                boolean checked = showPasswordBox.isChecked();
                // Switches between visible and masked password input; both input types keep
                // TYPE_CLASS_TEXT and change only the variation.
                if (checked)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View loginView = inflater.inflate(R.layout.dv, null);
        // bindViews must run before updateLayoutVisibility, which needs the bound layouts.
        this.bindViews(loginView);
        this.updateLayoutVisibility();
        return loginView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Hides the dialog, then unregisters from the bus so no further LoginResultEvent reaches
        // this fragment.
        progressDialog.hide();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. The event's value is the provider key passed to
     * loginWithPlatform, so a value of R.drawable.jb opens the Google chooser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginResultEvent event)
    {
        this.loginWithPlatform(event.getValue());
    }
}
