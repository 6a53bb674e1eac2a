/*
 * Collects an email, a password and its confirmation for a new account, checks them locally, then
 * either hands them to PhoneValidActivity or registers directly through LoginTask. The region is
 * decided once, when the view is created, by initNextTip setting isChina, and the click handler
 * branches on that flag. A BottomTip dialog is built in onCreate, shown while the LoginTask call
 * runs, and dismissed in both of its callbacks. The click handler and initNextTip use fields bound
 * by ViewUtils in onViewCreated, so that injection must happen first.
 */
package obbetra.filexpert.view.activity.login.newlogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rengwuxian.materialedittext.MaterialEditText;

import obbetra.filexpert.R;
import obbetra.filexpert.base.settings.SettingsStore;
import obbetra.filexpert.base.util.EmailUtil;
import obbetra.filexpert.base.util.RegionUtil;
import obbetra.filexpert.base.util.VerifyCodeUtil;
import obbetra.filexpert.model.implement.net.errors.ErrorMessages;
import obbetra.filexpert.view.activity.login.LoginTask;
import obbetra.filexpert.view.customview.tip.BottomTip;
import obbetra.filexpert.view.customview.tip.BottomTipBuilder;
import obbetra.filexpert.view.operation.ToastUtil;

public class NewRegisterFragment extends Fragment {

    /**
     * Created once in onCreate and reused for every registration attempt while the fragment lives.
     */
    private LoginTask loginTask;
    private Activity mContext;
    BottomTip mBottomTip;
    @ViewInject(R.id.sk)
    MaterialEditText mEmailEt;

    @ViewInject(R.id.sl)
    MaterialEditText mPasswordEt;

    @ViewInject(R.id.sm)
    MaterialEditText mConfirmPasswordEt;

    @ViewInject(R.id.sn)
    TextView nextTip;

    /**
     * Set only by initNextTip and read by onClickForSignIn to choose between phone verification
     * and direct registration.
     */
    private boolean isChina;

    /**
     * The title is stored in the arguments under a key equal to the title itself, so reading it
     * back needs the same string as the key.
     */
    public static NewRegisterFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(title, title);
        NewRegisterFragment newRegisterFragment = new NewRegisterFragment();
        newRegisterFragment.setArguments(bundle);
        return newRegisterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBottomTip below reads mContext, so mContext must be assigned before that call.
        mContext = getActivity();
        initBottomTip();
        if (loginTask == null) {
            loginTask = new LoginTask(mContext);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached to the container by the
        // fragment manager.
        View view = inflater.inflate(R.layout.e6, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this);
        // Must run after injection, because it dereferences the injected nextTip field.
        initNextTip();
    }

    private void initNextTip() {
        // Checked once per view creation, so a region change takes effect only when the view is
        // created again.
        if (RegionUtil.isChina()) {
            nextTip.setText(getResources().getString(R.string.wm));
            isChina = true;
        } else {
            nextTip.setText(getResources().getString(R.string.j4));
            isChina = false;
        }
    }

    @OnClick(2131690017)
    public void onClickForSignIn(View v) {
        String username = mEmailEt.getText().toString();
        String password = mPasswordEt.getText().toString();
        String confirmPassword = mConfirmPasswordEt.getText().toString();
        // On failure inputCheck has already shown its own toast, so this handler does nothing
        // more.
        if (inputCheck(username, password, confirmPassword)) {
            if (isChina) {
                Intent intent = new Intent(getActivity(), PhoneValidActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("account", username);
                bundle.putString("password", password);
                intent.putExtras(bundle);
                // Started from the host activity with request code 9, so the result is delivered
                // to that activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 9);
            } else {
                // Shown before the asynchronous login call and dismissed in both onFailed and
                // onSuccess.
                mBottomTip.show();
                loginTask.login(username, password, "", "", "NewUser", new LoginTask.HandleResult() {
                    @Override
                    public void onFailed(int errCode) {
                        // errCode must have an entry in the ErrorMessages map, because the value
                        // is unboxed to an int string resource id.
                        int errMsg = (Integer) ErrorMessages.getMessageMap().get(errCode);
                        ToastUtil.show(getActivity(), errMsg);
                        mBottomTip.dismiss();
                    }

                    @Override
                    public void onSuccess(int contentType, String account, int userId) {
                        // Stores the returned account and a fixed flag value before the host
                        // activity is closed.
                        SettingsStore.setAccount(account);
                        SettingsStore.setAccountFlags(13824);
                        mBottomTip.dismiss();
                        getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * The isShowing guard keeps a second call from showing the tip again.
     */
    public void showBottomTip() {
        if (!mBottomTip.isShowing()) {
            mBottomTip.show();
        }
    }

    protected void dismissBottomTip() {
        if (mBottomTip.isShowing()) {
            mBottomTip.dismiss();
        }
    }

    /**
     * Runs its checks in order and stops at the first failure, showing one toast: empty fields,
     * email format, password length 6 to 16 inclusive, then a match with the confirmation. For
     * example, a valid email with the five-character password "abc12" fails the length check and
     * shows R.string.n0.
     */
    private boolean inputCheck(String mailAccount, String accountPassword, String confirmPassword) {
        if (TextUtils.isEmpty(mailAccount) || TextUtils.isEmpty(accountPassword) || TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.show(mContext, R.string.g3);
            return false;
        }
        if (!EmailUtil.isEmail(mailAccount)) {
            ToastUtil.show(mContext, R.string.j6);
            return false;
        }
        if (!(accountPassword.length() >= 6 && accountPassword.length() <= 16)) {
            ToastUtil.show(mContext, R.string.n0);
            return false;
        }
        if (!accountPassword.equals(confirmPassword)) {
            ToastUtil.show(mContext, R.string.n1);
            return false;
        }

        return true;
    }


    /**
     * Follows the same first-failure pattern: presence of phone, code, nickname and passwords
     * first, then format, code validity, length 6 to 16, and a match with the confirmation.
     */
    private boolean inputCheckInChina(String phoneNo, String accountPassword, String confirmPassword, String nickName, String vCode) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.show(mContext, R.string.vr);
            return false;
        }
        if (TextUtils.isEmpty(vCode)) {
            ToastUtil.show(mContext, R.string.vu);
            return false;
        }
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.show(mContext, R.string.vx);
            return false;
        }
        if (TextUtils.isEmpty(accountPassword) || TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.show(mContext, R.string.vs);
            return false;
        }
        if (!EmailUtil.isEmail(phoneNo)) {
            ToastUtil.show(mContext, R.string.j6);
            return false;
        }
        if (!VerifyCodeUtil.isValidCode(vCode)) {
            ToastUtil.show(mContext, R.string.vt);
            return false;
        }
        if (!(accountPassword.length() >= 6 && accountPassword.length() <= 16)) {
            ToastUtil.show(mContext, R.string.n0);
            return false;
        }
        if (!accountPassword.equals(confirmPassword)) {
            ToastUtil.show(mContext, R.string.n1);
            return false;
        }
        return true;
    }

    /**
     * The key listener dismisses the tip and returns true for every key event, so a key such as
     * Back closes the tip instead of reaching the activity.
     */
    private void initBottomTip() {
        mBottomTip = new BottomTipBuilder(mContext)
                .setMessage(getString(R.string.ew))
                .setVisibility(8)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        mBottomTip.dismiss();
                        return true;
                    }
                })
                .build();
    }
}
