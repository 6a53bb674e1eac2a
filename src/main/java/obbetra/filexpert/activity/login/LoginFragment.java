/*
 * Builds the account and password login form. onCreateView inflates the layout, masks the password
 * and wires four static listeners, each holding this fragment and reading its package-private
 * fields. The login click checks the input with checkLoginInput and passes it to
 * PlatformLoginHelper. The show-password row toggles masking, the underlined link opens
 * LoginForgetPasswordActivity, and the tip text opens the tip URL; the activity stored in onAttach
 * is the context for padding, toasts and the helper.
 */
package obbetra.filexpert.activity.login;

import android.net.Uri;
import android.content.Intent;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class LoginFragment extends ToolbarFragmentBase {

    /**
     * 账户输入框
     */
    EditText accountEdit;

    /**
     * 密码框
     */
    EditText passwordEdit;

    /**
     * 密码显示控制Boxs
     */
    CheckBox displayPasswordCheckBox;

    /**
     * 忘记密码功能
     */
    private TextView forgetPasswordView;
    /**
     * Set in onAttach, before onCreateView reads it for padding.
     */
    Activity activity;

    private Button loginButton;
    private LinearLayout displayPasswordLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.gcloud_login_layout, container, false);
        accountEdit = (EditText) content.findViewById(R.id.edit_account);
        passwordEdit = (EditText) content.findViewById(R.id.edit_password);
        displayPasswordCheckBox = (CheckBox) content
                .findViewById(R.id.display_password_cb);
        forgetPasswordView = (TextView) content
                .findViewById(R.id.forget_password);
        displayPasswordLayout = (LinearLayout) content
                .findViewById(R.id.display_password_layout);
        accountEdit.setPaddingRelative(CommonUtils.dipToPx(10, activity), 0, 0,
                CommonUtils.dipToPx(12, activity));
        passwordEdit.setPaddingRelative(CommonUtils.dipToPx(10, activity), 0, 0,
                CommonUtils.dipToPx(12, activity));
        // The field starts masked. PasswordToggleListener works out the next mode from the
        // checkbox state, so the checkbox is expected to start unchecked.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        displayPasswordLayout.setOnClickListener(new PasswordToggleListener(this));
        loginButton = (Button) content.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new LoginClickListener(this));
        // The underline flag is added to the paint's existing flags; the others are kept.
        forgetPasswordView.getPaint().setFlags(forgetPasswordView.getPaint().getFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordView.setOnClickListener(new ForgetPasswordClickListener(this));
        setupLoginTip(content);
        return content;
    }

    /**
     * Every "&" in the login_tip string is replaced by a line break plus the URL, underlined, in
     * color #009688. For example, "Visit &" becomes "Visit <br><font
     * color='#009688'><u>URL</u></font>", which Html.fromHtml turns into styling. The whole
     * TextView, not only the URL, receives the click.
     */
    private void setupLoginTip(View content) {
        TextView loginTip = (TextView) content.findViewById(R.id.tv_login_tip);
        String url = getString(R.string.login_tip_url);
        String format = "<br><font color='#009688'><u>" + url
                + "</u></font>";
        String login_tip = getString(R.string.login_tip);
        login_tip = login_tip.replace("&", format);
        loginTip.setText(Html.fromHtml(login_tip));
        loginTip.setOnClickListener(new LoginTipClickListener(this));
    }

    /**
     * 验证登陆框内容。
     *
     * @param account         用户名
     * @param nickName        昵称
     * @param password        密码
     * @param passwordConfirm 二次密码确认
     * @param type            用户注册或登陆的标志
     * @return 输入有效时返回 true
     */
    final boolean checkLoginInput(String account, String nickName, String password,
                                  String passwordConfirm, String type) {
        // type must not be null. "NewUser" requires account, password and confirmation and that
        // the two passwords match; any other type only requires account and password, so nickName
        // is ignored and a null passwordConfirm is never read. The first failing check shows its
        // toast and returns false.
        if (type.equals("NewUser")) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                    || TextUtils.isEmpty(passwordConfirm)) {
                CommonUtils.showToast(activity, R.string.error_edittext_null);
                return false;
            } else if (!password.equals(passwordConfirm)) {
                CommonUtils.showToast(activity, R.string.pass_not_same);
                return false;
            }
        } else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            CommonUtils.showToast(activity, R.string.error_edittext_null);
            return false;
        }
        return true;
    }

    /** The show-password row flips its checkbox and unmasks or masks the password. */
    static class PasswordToggleListener implements View.OnClickListener {
        private final LoginFragment fragment;

        PasswordToggleListener(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The row receives the click, not the checkbox, so the checkbox is flipped here and
            // serves as the current mode: checked shows the text, unchecked masks it.
            boolean show = !fragment.displayPasswordCheckBox.isChecked();
            fragment.displayPasswordCheckBox.setChecked(show);
            fragment.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (show
                    ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            // Moves the cursor after the last character once the input type has changed, so typing
            // continues at the end.
            fragment.passwordEdit.setSelection(fragment.passwordEdit.getText().length());
        }
    }

    /** Checks the form, then logs in with the account and password. */
    static class LoginClickListener implements View.OnClickListener {
        private final LoginFragment fragment;

        LoginClickListener(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Only the account is trimmed; the password is passed exactly as typed, spaces
            // included.
            String account = fragment.accountEdit.getText().toString().trim();
            String password = fragment.passwordEdit.getText().toString();
            // "OldUser" selects the emptiness-only checks, so the null nickname and confirmation
            // are fine. A new helper is built per click with the host activity.
            if (fragment.checkLoginInput(account, null, password, null, "OldUser")) {
                new PlatformLoginHelper(fragment.activity).loginWithPassword(fragment.activity,
                        account, password);
            }
        }
    }

    /** Opens the forget-password screen. */
    static class ForgetPasswordClickListener implements View.OnClickListener {
        private final LoginFragment fragment;

        ForgetPasswordClickListener(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivity(new Intent(fragment.activity, LoginForgetPasswordActivity.class));
        }
    }

    /** The login tip opens its web page. */
    static class LoginTipClickListener implements View.OnClickListener {
        private final LoginFragment fragment;

        LoginTipClickListener(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(fragment.getString(R.string.login_tip_url))));
        }
    }
}
