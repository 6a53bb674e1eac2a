/*
 * Builds the registration form with account, password, confirmation and nickname fields. The
 * register listener trims account and nickname, validates all four with validateInput as
 * "NewUser", and passes account, password and nickname to PlatformLoginHelper.register. The tip
 * text below the form opens the tip URL, and the activity stored in onAttach is the context for
 * padding, toasts and the helper.
 */
package obbetra.filexpert.activity.login;

import android.net.Uri;
import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class RegisterFragment extends ToolbarFragmentBase {

    /**
     * 用户名输入框
     */
    EditText accountEdit;
    /**
     * 密码输入框
     */
    EditText passwordEdit;

    /**
     * 确认密码输入框
     */
    EditText confirmEdit;

    /**
     * 昵称输入框
     */
    EditText nicknameEdit;

    private Activity activity;
    /**
     * 注册按钮
     */
    private Button registerButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.gcloud_register_layout, container, false);
        accountEdit = (EditText) content.findViewById(R.id.edit_account);
        passwordEdit = (EditText) content.findViewById(R.id.edit_password);
        confirmEdit = (EditText) content.findViewById(R.id.edit_password_confirm);
        nicknameEdit = (EditText) content.findViewById(R.id.edit_nickname);
        // Every field gets 10dp start padding and 12dp bottom padding, converted to pixels for the
        // screen density.
        accountEdit.setPaddingRelative(CommonUtils.dipToPx(10, activity), 0, 0,
                CommonUtils.dipToPx(12, activity));
        passwordEdit.setPaddingRelative(CommonUtils.dipToPx(10, activity), 0, 0,
                CommonUtils.dipToPx(12, activity));
        confirmEdit.setPaddingRelative(CommonUtils.dipToPx(10, activity), 0, 0,
                CommonUtils.dipToPx(12, activity));
        nicknameEdit.setPaddingRelative(CommonUtils.dipToPx(10, activity), 0, 0,
                CommonUtils.dipToPx(12, activity));
        registerButton = (Button) content.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new RegisterButtonClickListener(this));
        setupLoginTip(content);
        return content;
    }

    /**
     * Each "&" in login_tip becomes a line break plus the underlined URL in #009688, and the whole
     * TextView opens the URL.
     */
    private void setupLoginTip(View content) {
        TextView loginTip = (TextView) content.findViewById(R.id.tv_login_tip);
        String url = getString(R.string.login_tip_url);
        String format = "<br><font color='#009688'><u>" + url
                + "</u></font>";
        String login_tip = getString(R.string.login_tip);
        login_tip = login_tip.replace("&", format);
        loginTip.setText(Html.fromHtml(login_tip));
        loginTip.setOnClickListener(new RegisterTipClickListener(this));
    }

    /**
     * 验证注册框内容。
     *
     * @param account         用户名
     * @param password        密码
     * @param passwordConfirm 二次密码确认
     * @param nickName        昵称
     * @param type            用户注册或登陆的标志
     * @return 输入有效时返回 true
     */
    final boolean validateInput(String account, String password, String passwordConfirm,
                                String nickName, String type) {
        // type must not be null. The checks run in order, and the first failure shows its toast;
        // any other type only requires account and password to be non-empty.
        if (type.equals("NewUser")) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                    || TextUtils.isEmpty(passwordConfirm)) {
                CommonUtils.showToast(activity, R.string.error_edittext_null);
                return false;
            }
            String regex = "^([a-z0-9A-Z]+[-_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            if (!account.matches(regex)) {
                CommonUtils.showToast(activity, R.string.gcloud_register_account_limit);
                return false;
            }
            // Length is counted on the untrimmed password: 6 to 16 characters pass, so 5 or 17
            // fail.
            if (password.length() < 6 || password.length() > 16) {
                CommonUtils.showToast(activity, R.string.pass_length_limit);
                return false;
            }
            // The nickname is optional: empty passes, otherwise it needs 2 to 16 characters, so
            // "a" fails.
            if (!TextUtils.isEmpty(nickName) && (nickName.length() < 2 || nickName.length() > 16)) {
                CommonUtils.showToast(activity, R.string.nick_length_limit);
                return false;
            }
            // Checked last, so a mismatch is reported only after every other rule passes; the
            // confirmation is not trimmed either.
            if (!password.equals(passwordConfirm)) {
                CommonUtils.showToast(activity, R.string.pass_not_same);
                return false;
            }
        } else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            CommonUtils.showToast(activity, R.string.error_edittext_null);
            return false;
        }
        return true;
    }


    /**
     * Checks the form, then signs the account up on the account server and signs it in, which
     * closes the screen; an account that exists already is refused with the cloud's message.
     */
    static class RegisterButtonClickListener implements View.OnClickListener {
        private final RegisterFragment fragment;

        RegisterButtonClickListener(RegisterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Only account and nickname are trimmed. Password and confirmation keep their spaces,
            // so trailing spaces count toward the length and must match.
            String account = fragment.accountEdit.getText().toString().trim();
            String password = fragment.passwordEdit.getText().toString();
            String nickName = fragment.nicknameEdit.getText().toString().trim();
            if (fragment.validateInput(account, password, fragment.confirmEdit.getText().toString(),
                    nickName, "NewUser")) {
                // A new helper is built for each valid click and is given the host activity.
                new PlatformLoginHelper(fragment.activity).register(fragment.activity, account,
                        password, nickName);
            }
        }
    }

    /** The login tip opens its web page. */
    static class RegisterTipClickListener implements View.OnClickListener {
        private final RegisterFragment fragment;

        RegisterTipClickListener(RegisterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(fragment.getString(R.string.login_tip_url))));
        }
    }
}
