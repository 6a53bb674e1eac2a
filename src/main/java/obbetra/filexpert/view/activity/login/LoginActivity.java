/*
 * Runs the login screen: the activity hosts a LoginFragment, gives the toolbar a button that opens
 * registration, and receives the permission and add-account results that the fragment's com.google
 * flow triggers. The fragment handles username and password login through loginTask. It also shows
 * a one-row grid of third-party icons chosen by locale. Tapping an icon either starts the
 * com.google account flow or builds a ShareSDK Platform by reflection. The login paths that
 * succeed end in refreshView, which stores the token and account id and notifies SessionManager
 * before the activity finishes. mBottomTip is shown while a request runs and is dismissed from the
 * result callbacks.
 */
package obbetra.filexpert.view.activity.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.account.LoginInfo;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.DeviceInfo;
import obbetra.filexpert.util2.PermissionUtils;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.model.implement.net.account.AccountConstants;
import obbetra.filexpert.session.SessionManager;
import obbetra.filexpert.statistics.EventTracker;
import obbetra.filexpert.view.activity.login.base.LoginActivityBase;
import obbetra.filexpert.view.activity.login.base.LoginFragmentBase;
import obbetra.filexpert.view.customview.dialog.DialogHelper;
import obbetra.filexpert.view.widget.dialog.CustomDialog;
import obbetra.filexpert.view.widget.dialog.DialogBuilder;
import obbetra.filexpert.view.widget.dialog.DialogClickListener;

/**
 * 登陆界面管理
 */

public class LoginActivity extends LoginActivityBase
{
    @Override
    public String getToolbarTitle()
    {
        return getString(R.string.hw);
    }

    @Override
    protected void initToolbarButton()
    {
        // The null check lets a layout without this view skip the toolbar button instead of
        // failing.
        mToolbarButton = (Button) findViewById(R.id.f_);
        if (mToolbarButton != null)
        {
            mToolbarButton.setText(R.string.hy);
            mToolbarButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public Fragment createFragment()
    {
        // The casts of mFragment to LoginFragment below expect mFragment to be this instance.
        return new LoginFragment();
    }

    //申请谷歌账号权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 4 is the one startLoginActivity passes to requestPermissions for the
        // account permissions.
        switch (requestCode)
        {
            case 4:
                // An empty grantResults array, which Android can deliver when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    EventTracker.trackEvent(421);
                    ((LoginFragment) mFragment).startGoogleLogin();
                }
                else
                {
                    EventTracker.trackEvent(422);
                    // The first denial shows an explanatory dialog once and then clears the flag.
                    // Later denials open the app-settings dialog only when the rationale check
                    // returns false.
                    if (PrefsHelper.getBoolean(this, "show_desc_acccount_permisson_dialog", true))
                    {
                        PermissionUtils.showAccountPermissionDialog(mContext);
                        PrefsHelper.putBoolean(this, "show_desc_acccount_permisson_dialog", false);
                    }
                    else
                    {
                        if (!PermissionUtils.shouldShowRationale(mContext, PermissionUtils.ACCOUNT_PERMISSIONS[0]))
                        {
                            PermissionUtils.showAppSettingsDialog(mContext);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // The support library puts the fragment's index into the upper 16 bits of the request
            // code. So 65537 is 65536 plus request code 1 from startGoogleAccount, which matches
            // only while this fragment holds the first slot.
            case 65537://添加Google账号界面回调（Fragment 中请求码 1）
                if (resultCode != RESULT_OK)
                {
                    break;
                }
                // Reading the com.google accounts again after the add-account screen returns picks
                // up whatever account now exists on the device.
                Account accounts[] = AccountManager.get(mContext).getAccountsByType("com.google");
                if (accounts == null || accounts.length < 1)
                {
                    DensityUtils.showMessage(mToolbarButton, mContext.getString(R.string.j_));
                }
                else
                {
                    ((LoginFragmentBase) mFragment).showBottomTip();
                    int mTotal = accounts.length;
                    // The last entry returned is used, e.g. with 3 accounts, accounts[2]. Its name
                    // is passed as all four identity arguments, as startGoogleLogin does.
                    String lastAccount = accounts[mTotal - 1].name;
                    new LoginTask(mContext).sendThirdLoginInfo(lastAccount, lastAccount, "GooglePlus",
                            lastAccount, ((LoginFragment) mFragment).getThirdLoginHandle());
                }
                break;
            default:
                // Any other request code reaching this activity shows the same message as the
                // no-account case.
                DensityUtils.showMessage(mToolbarButton, mContext.getString(R.string.j_));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here, before the fragment can build a Platform in
        // startLoginActivity.
        ShareSDK.initSDK(this);
    }

    public static class LoginFragment extends LoginFragmentBase{
        /**
         * The fields marked with ViewInject stay null until ViewUtils.inject runs in
         * onViewCreated.
         */
        @ViewInject(R.id.n9)
        EditText mUserName;
        @ViewInject(R.id.n_)
        private EditText mPassword;
        @ViewInject(R.id.nb)
        private CheckBox mShowPassword;
        @ViewInject(R.id.nc)
        TextView mForgetPassword;

        @ViewInject(R.id.ng)
        private RecyclerView mThirdLogin;

        /**
         * This is the key under which each entry of dataList stores its drawable id. The drawable
         * id both draws the icon and selects the login route.
         */
        static String IMAGEVIEW_COLUMN = "image";
        List dataList;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View parent = inflater.inflate(R.layout.co, container, false);
            return parent;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
            super.onViewCreated(view, savedInstanceState);
            // Injection must come before the next lines, which dereference the injected views.
            ViewUtils.inject(this, view);
            // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint's existing flags, such as
            // anti-aliasing, and only adds the underline.
            mForgetPassword.getPaint().setFlags(mForgetPassword.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            initListView();
        }

        private void initListView()
        {
            dataList = getAccountList();
            thirdLoginAdapter adapter = new thirdLoginAdapter();
            mThirdLogin.setAdapter(adapter);
            // The span count equals the item count, so every icon sits in a single row: 2 columns
            // for zh locales and 3 for the others.
            mThirdLogin.setLayoutManager(new GridLayoutManager(mThirdLogin.getContext(), dataList.size()));
        }

        @OnClick(R.id.nb)
        public void onClickForShowPassword(View view)
        {
            if (mShowPassword.isChecked())
            {
                // TYPE_CLASS_TEXT has to be combined with the variation, because a variation alone
                // sets no input class.
                mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            else
            {
                mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        }

        @OnClick(R.id.nd)
        public void onClickForLogin(View view)
        {
            // Both fields are trimmed, so input made only of spaces counts as empty in inputCheck.
            String account = mUserName.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            if (inputCheck(account, password, mUserName))
            {
                mBottomTip.show();
                loginTask.login(account, password, "User", new LoginTask.HandleResult()
                {
                    @Override
                    public void onSuccess(int errorCode, @NonNull String tokenID, int accountId)
                    {
                        // On success the token is stored and the session started before the tip is
                        // dismissed and the activity finished.
                        refreshView(tokenID, accountId);
                        dismissBottomTip();
                        mContext.finish();
                    }

                    @Override
                    public void onFailed(int errorCode)
                    {
                        // The error code is mapped to a string resource id through
                        // AccountConstants, and that string is shown anchored on mUserName.
                        int resourceId = (Integer) AccountConstants.getErrorMessageMap().get(errorCode);
                        DensityUtils.showMessage(mUserName, getString(resourceId));
                        // Posting to a view's queue runs dismissBottomTip on the UI thread,
                        // whatever thread onFailed was called on.
                        mForgetPassword.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissBottomTip();
                            }
                        });
                    }
                });
            }
        }

        @OnClick(R.id.nc)
        public void onClickForForgetPassword(View view)
        {
            Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        private List getAccountList()
        {
            // zh with country TW gives getTranslationAccountList, any other zh locale gives
            // getChinaAccountList, and every non-zh locale gives getForeignAccountList. Only the
            // last list contains R.drawable.fw, the entry that startLoginActivity sends to the
            // com.google flow.
            Locale mLocale = getResources().getConfiguration().locale;
            List accountList;
            if (mLocale.getLanguage().equals("zh"))
            {
                if (mLocale.getCountry().equals("TW"))
                {
                    accountList = getTranslationAccountList();
                }
                else
                {
                    accountList = getChinaAccountList();
                }
            }
            else
            {
                accountList = getForeignAccountList();
            }
            return accountList;
        }

        /**
         * The three list builders use raw Map entries with one key each. onBindViewHolder casts
         * the value back to Integer.
         */
        private List getChinaAccountList()
        {
            List dataList = new ArrayList();
            Map map = new HashMap();
            map.put(IMAGEVIEW_COLUMN, R.drawable.lk);
            dataList.add(map);
            map = new HashMap();
            map.put(IMAGEVIEW_COLUMN, R.drawable.m8);
            dataList.add(map);
            return dataList;
        }

        private List getTranslationAccountList()
        {
            List dataList = new ArrayList();
            Map map = new HashMap();
            map.put(IMAGEVIEW_COLUMN, R.drawable.fv);
            dataList.add(map);
            map = new HashMap();
            map.put(IMAGEVIEW_COLUMN, R.drawable.m3);
            dataList.add(map);
            return dataList;
        }

        private List getForeignAccountList()
        {
            List dataList = new ArrayList();
            Map map = new HashMap();
            map.put(IMAGEVIEW_COLUMN, R.drawable.fv);
            dataList.add(map);
            map = new HashMap();
            map.put(IMAGEVIEW_COLUMN, R.drawable.m3);
            dataList.add(map);
            map = new HashMap();
            map.put(IMAGEVIEW_COLUMN, R.drawable.fw);
            dataList.add(map);
            return dataList;
        }

        class thirdLoginAdapter extends RecyclerView.Adapter<ViewHolder>
        {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.cp, parent, false);
                ViewHolder holder = new ViewHolder(view);
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position)
            {
                // The same drawable id is captured for the click, so startLoginActivity receives
                // the id of the icon that was tapped.
                final int resourceId = (Integer) ((Map) dataList.get(position)).get(IMAGEVIEW_COLUMN);
                holder.button.setImageResource(resourceId);
                holder.layoutContent.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startLoginActivity(resourceId);
                    }
                });
            }

            @Override
            public int getItemCount()
            {
                // The count comes from dataList, which initListView assigns before the adapter is
                // attached.
                return dataList.size();
            }

        }

        /**
         * Each item's image and its clickable container are looked up once, when the holder is
         * created.
         */
        class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView button;
            LinearLayout layoutContent;

            public ViewHolder(View itemView)
            {
                super(itemView);
                button = (ImageView) itemView.findViewById(R.id.nd);
                layoutContent = (LinearLayout) itemView.findViewById(R.id.ja);
            }
        }

        /**
         * A message is shown, anchored on the given view, when either value is empty. True is
         * returned only when both are non-empty.
         */
        private boolean inputCheck(final String account, String password, final View main)
        {
            boolean isFine = true;
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
            {
                isFine = false;
                DensityUtils.showMessage(main, getString(R.string.fn));
            }
            return isFine;
        }

        @NonNull
        final LoginTask.HandleResult getThirdLoginHandle()
        {
            // Both third-party paths share this callback. In onSuccess, only error codes 0 and 7
            // cause any action.
            return new LoginTask.HandleResult()
            {
                @Override
                public void onSuccess(int errorCode, @NonNull final String tokenID, final int accountId)
                {
                    if (errorCode == 0)
                    {
                        // map runs on the main thread because it follows observeOn. delay then
                        // waits 300 ms after the success message before finish is called.
                        Observable.just(tokenID).observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, Integer>()
                        {
                            @Override
                            public Integer call(final String s)
                            {
                                refreshView(s, accountId);
                                dismissBottomTip();
                                DensityUtils.showMessage(mUserName, mContext.getString(R.string.jd));
                                return 0;
                            }
                        }).delay(300, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>()
                        {
                            @Override
                            public void call(Integer integer)
                            {
                                mContext.finish();
                            }
                        }, new Action1<Throwable>()
                        {
                            @Override
                            public void call(Throwable throwable)
                            {

                            }
                        });
                    }
                    else if (errorCode == 7)
                    {
                        // For code 7 the tip is dismissed and a message is shown. One second later
                        // the tip is shown again.
                        Observable.just(0).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Integer, Integer>()
                        {
                            @Override
                            public Integer call(final Integer integer)
                            {
                                dismissBottomTip();
                                DensityUtils.showMessage(mUserName, mContext.getString(R.string.bp));
                                return integer;
                            }
                        }).delay(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>()
                        {
                            @Override
                            public void call(Integer integer)
                            {
                                showBottomTip();
                            }
                        }, new Action1<Throwable>()
                        {
                            @Override
                            public void call(Throwable throwable)
                            {

                            }
                        });
                    }
                }

                @Override
                public void onFailed(int errorCode)
                {
                    // This lookup and posted dismissal work the same way as the password-login
                    // onFailed above.
                    int resourceId = (Integer) AccountConstants.getErrorMessageMap().get(errorCode);
                    DensityUtils.showMessage(mUserName, getString(resourceId));
                    mForgetPassword.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissBottomTip();
                        }
                    });
                }
            };
        }

        final void startLoginActivity(final int resourceId)
        {
            // R.drawable.fw selects the com.google route. On runtime-permission devices without
            // the first account permission, the permission is requested with code 4, and
            // LoginActivity then calls startGoogleLogin when it is granted.
            if (resourceId == R.drawable.fw)
            {
                if (DeviceInfo.isRuntimePermissionSupported())
                {
                    if (!PermissionUtils.hasPermissions(mContext, PermissionUtils.ACCOUNT_PERMISSIONS[0]))
                    {
                        mContext.requestPermissions(PermissionUtils.ACCOUNT_PERMISSIONS, 4);
                    }
                    else
                    {
                        startGoogleLogin();
                    }
                }
                else
                {
                    startGoogleLogin();
                }
            }
            else
            {
                // Other icons are looked up in the platform map. An icon with no mapped class does
                // nothing on tap.
                Class mCocrete = (Class) AccountConstants.getPlatformMap().get(resourceId);
                if (mCocrete != null)
                {
                    Object platform = null;
                    try
                    {
                        // The mapped class is expected to have a public constructor that takes a
                        // Context, and it is created with mContext.
                        Constructor constructor = mCocrete.getConstructor(Context.class);
                        platform = constructor.newInstance(mContext);
                    }
                    catch (InstantiationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalAccessException e)
                    {
                        e.getStackTrace();
                    }
                    catch (NoSuchMethodException ex)
                    {
                        ex.getStackTrace();
                    }
                    catch (InvocationTargetException eks)
                    {
                        eks.getStackTrace();
                    }
                    showBottomTip();
                    loginTask.thirdPartyLogin((Platform) platform, getThirdLoginHandle());
                }
            }
        }

        final void startGoogleLogin()
        {
            Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0)
            {
                final int mTotal = accounts.length;
                // The array has one slot more than the number of accounts. The last slot holds the
                // add-account label, e.g. 2 accounts fill indices 0 and 1 and the label sits at
                // index 2.
                final String accountName[] = new String[mTotal + 1];
                for (int i = 0; i < mTotal; i++)
                {
                    accountName[i] = accounts[i].name;
                }
                accountName[mTotal] = getString(R.string.l5);
                DialogBuilder builder = new DialogBuilder(mContext).setTitle(getString(R.string.n7)).setItems(accountName, new DialogClickListener()
                {
                    @Override
                    public void onClick(CustomDialog customDialog, int position)
                    {
                        DialogHelper.dismissDialog();
                        customDialog.close();
                        String email = accountName[position];
                        // Choosing the label entry opens the add-account screen. Any other row
                        // sends that account name as the GooglePlus login.
                        if (email.equals(getString(R.string.l5)))
                        {
                            startGoogleAccount();
                        }
                        else
                        {
                            showBottomTip();
                            loginTask.sendThirdLoginInfo(email, email, "GooglePlus", email, getThirdLoginHandle());
                        }
                    }
                }).setNegativeButton(R.string.c4, new DialogClickListener()
                {
                    @Override
                    public void onClick(CustomDialog customDialog, int position)
                    {
                        DialogHelper.dismissDialog();
                    }
                });
                DialogHelper.showDialog(mContext, builder.create());
            }
            else
            {
                // With no com.google accounts on the device, the add-account screen is opened
                // directly.
                startGoogleAccount();
            }
        }

        final void startGoogleAccount()
        {
            // When isAddAccountSupported is false, nothing happens and no login starts.
            if (DeviceInfo.isAddAccountSupported())
            {
                Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
                intent.putExtra("account_types", new String[]{"com.google"});
                // Calling the fragment's startActivityForResult with code 1 delivers the result to
                // LoginActivity.onActivityResult as 65537.
                startActivityForResult(intent, 1);
            }
        }

        final void refreshView(String tokenID, int accountId)
        {
            // The token and account id are saved before SessionManager.onLogin runs. Both login
            // paths pass through here before the activity finishes.
            LoginInfo.saveToken(tokenID);
            LoginInfo.saveAccountId(-1, accountId);
            SessionManager.onLogin(mContext);
        }
    }
}
