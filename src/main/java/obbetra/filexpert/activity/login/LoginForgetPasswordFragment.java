/*
 * Shows one email field and a reset button. The host activity kept in onAttach supplies the
 * context for dip-to-pixel padding and for the toast or message the button shows. The static
 * listener reaches the field and the activity through the fragment it was built with.
 */
package obbetra.filexpert.activity.login;

import android.text.TextUtils;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class LoginForgetPasswordFragment extends ToolbarFragmentBase {
    EditText emailEdit;
    Activity activity;
    private Button resetPasswordButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.gcloud_forget_password_layout, container, false);
        emailEdit = (EditText) content.findViewById(R.id.email_et);
        // Sets a start padding of 10dp and a bottom padding of 12dp, converted to pixels for the
        // screen density.
        emailEdit.setPaddingRelative(CommonUtils.dipToPx(10, activity), 0, 0,
                CommonUtils.dipToPx(12, activity));
        resetPasswordButton = (Button) content.findViewById(R.id.reset_password_button);
        resetPasswordButton.setOnClickListener(new ResetPasswordClickListener(this));
        return content;
    }

    /**
     * Asks the account service to mail a password reset to the address entered. No account service
     * is connected, so a filled-in address ends with the failure message.
     */
    static class ResetPasswordClickListener implements View.OnClickListener {
        private final LoginForgetPasswordFragment fragment;

        ResetPasswordClickListener(LoginForgetPasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // An address made only of spaces trims to empty and counts as missing; the handler
            // returns right after the toast.
            if (TextUtils.isEmpty(fragment.emailEdit.getText().toString().trim())) {
                CommonUtils.showToast(fragment.activity, R.string.error_edittext_null);
                return;
            }
            CommonUtils.showMessage(fragment.activity, R.string.operation_fail);
        }
    }

}
