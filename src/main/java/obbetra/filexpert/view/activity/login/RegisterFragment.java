/*
 * Registration form. It checks the typed email, password, confirmation and optional name locally,
 * then calls the shared loginTask with "NewUser" as its third argument. It shows mBottomTip while
 * the request runs and hides it on success or failure. On success it records the account and calls
 * clearActivityList on the host, and on failure it maps the error code to a message. The
 * underlined login link finishes the host activity.
 */
package obbetra.filexpert.view.activity.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.AccountStatistics;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.EmailValidator;
import obbetra.filexpert.model.implement.net.account.LoginCodeMap;
import obbetra.filexpert.view.activity.login.base.LoginFragmentBase;

public class RegisterFragment extends LoginFragmentBase {

    @ViewInject(R.id.p_)
    TextView mLoginTv;
    @ViewInject(R.id.p6)
    EditText mConfirmPasswordEt;
    @ViewInject(R.id.p7)
    EditText mNameEt;
    @ViewInject(R.id.p4)
    EditText mEmailEt;
    @ViewInject(R.id.p5)
    EditText mPasswordEt;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.da, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields and binds the @OnClick methods. The next line would throw
        // on a null mLoginTv if it ran before this call.
        ViewUtils.inject(this);
        // ORs the underline flag into the current paint flags, so flags already set stay on.
        mLoginTv.getPaint().setFlags(mLoginTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message appears. For
     * example, empty fields, then a bad email, then password "abc12" (length 5) is rejected before
     * the confirmation is compared. The name is left out of the empty check on purpose.
     */
    private boolean inputCheck(String email, String password, String confirmPassword, String name) {

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            DensityUtils.showMessage(getView(), getString(R.string.fn));
            return false;
        }

        if (!EmailValidator.isValid(email)) {
            DensityUtils.showMessage(getView(), getString(R.string.i0));
            return false;
        }

        // Both bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail.
        if (password.length() < 6 || password.length() > 16) {
            DensityUtils.showMessage(getView(), getString(R.string.l8));
            return false;
        }

        // The name is optional, but when given it must be 2 to 16 characters long
        if (!TextUtils.isEmpty(name) && (name.length() >= 2 && name.length() <= 16) == false) {
            DensityUtils.showMessage(getView(), getString(R.string.kj));
            return false;
        }

        // Compared last, so a mismatch is reported only when every other field is already valid.
        if (password.equals(confirmPassword) == false) {
            DensityUtils.showMessage(getView(), getString(R.string.l9));
            return false;
        }

        return true;
    }

    @OnClick(R.id.p_)
    public void onClickForLoginText(View v) {
        mContext.finish();
    }


    @OnClick(R.id.p3)
    public void onClickForSignIn(View v) {
        // 点击注册按钮
        String email = mEmailEt.getText().toString();
        String password = mPasswordEt.getText().toString();
        String confirmPassword = mConfirmPasswordEt.getText().toString();
        String name = mNameEt.getText().toString();

        // The network request starts only after every local check has passed.
        if (inputCheck(email, password, confirmPassword, name)) {
            mBottomTip.show();
            // mBottomTip is shown before the request and hidden in both callbacks, so it never
            // stays on screen after a result arrives.
            loginTask.login(email, password, "NewUser", new LoginTask.HandleResult() {

                @Override
                public void onSuccess(int server, String email, int autoLogin) {
                    AccountStatistics.saveAccount(email);
                    AccountStatistics.sendEvent(13824, autoLogin);
                    mBottomTip.hide();
                    mContext.clearActivityList();
                }

                @Override
                public void onFailed(int errorCode) {
                    // LoginCodeMap turns the server error code into a string resource id. The
                    // message is anchored on the name field.
                    int messageId = (Integer) LoginCodeMap.getCodeMap().get(errorCode);
                    DensityUtils.showMessage(mNameEt, getString(messageId));
                    mBottomTip.hide();
                }
            });
        }

    }
}
