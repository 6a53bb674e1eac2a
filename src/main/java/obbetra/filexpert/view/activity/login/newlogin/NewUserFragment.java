/*
 * Handles account sign-up. onCreate sets hostActivity and builds the progress dialog and
 * LoginManager, onCreateView inflates the form, and onViewCreated injects the annotated inputs,
 * finds the submit button and calls setupViews. setupViews picks the hint text and phoneMode from
 * LocaleUtils.usePhoneAccount() and wires the submit button. On submit the three fields go through
 * validateInput. In phone mode the account and password are handed to PhoneValidActivity;
 * otherwise they go to LoginManager.login with the "NewUser" tag, and a success finishes the host
 * activity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rengwuxian.materialedittext.MaterialEditText;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.EmailValidator;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.model.implement.net.gcloud.CloudConstants;
import obbetra.filexpert.view.activity.login.LoginManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;

public class NewUserFragment extends Fragment
{
    /**
     * Filled by ViewUtils.inject in onViewCreated and null until then, like the other annotated
     * fields.
     */
    @ViewInject(R.id.u8)
    MaterialEditText accountInput;

    @ViewInject(R.id.u9)
    MaterialEditText passwordInput;

    @ViewInject(R.id.u_)
    MaterialEditText confirmInput;

    @ViewInject(R.id.ua)
    TextView hintView;

    /**
     * Found by id in onViewCreated, unlike the injected fields.
     */
    private RelativeLayout submitButton;

    /**
     * True when the phone-account flow applies; set once in setupViews and read on each submit.
     */
    private boolean phoneMode;

    private Activity hostActivity;

    private LoginManager loginService;

    private LoadingDialog progressDialog;

    /**
     * Stores key as both the bundle key and its value; this class never reads its arguments.
     */
    public static NewUserFragment newInstance(String key)
    {
        Bundle args = new Bundle();
        args.putString(key, key);
        NewUserFragment fragment = new NewUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews()
    {
        // Phone mode shows R.string.a3l as the hint, otherwise R.string.jv is shown.
        boolean phoneLanguage = LocaleUtils.usePhoneAccount();
        if (phoneLanguage)
        {
            hintView.setText(this.getResources().getString(R.string.a3l));
            phoneMode = true;
        }
        else
        {
            hintView.setText(this.getResources().getString(R.string.jv));
            phoneMode = false;
        }
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fields are not trimmed here, so surrounding spaces stay in the email and
                // count toward the password length.
                final String userEmail = accountInput.getText().toString();
                final String userPwd = passwordInput.getText().toString();
                String userPwdRepeat = confirmInput.getText().toString();
                if (validateInput(userEmail, userPwd, userPwdRepeat))
                {
                    if (phoneMode)
                    {
                        // PhoneValidActivity gets the account and password under the "account" and
                        // "password" keys. It is started from the host activity with request code
                        // 9, so the result goes to that activity's onActivityResult rather than to
                        // this fragment.
                        Intent intent = new Intent(getActivity(), PhoneValidActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("account", userEmail);
                        bundle.putString("password", userPwd);
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 9);
                    }
                    else
                    {
                        progressDialog.show();
                        // Empty strings are passed for the third and fourth arguments, with
                        // "NewUser" as the source tag.
                        loginService.login(userEmail, userPwd, "", "", "NewUser", new LoginManager.LoginCallback()
                        {
                            @Override
                            public void onSuccess(int cloudType, String remoteAccount, int result)
                            {
                                UiEvents.updateGCloudAccount(remoteAccount);
                                UiEvents.controlLeftDrawerTwo(13824);
                                progressDialog.hide();
                                // getActivity() is checked because the fragment may be detached by
                                // the time the callback runs.
                                Activity activity = getActivity();
                                if (activity != null) activity.finish();
                            }

                            @Override
                            public void onFailure(int type)
                            {
                                int resId = (Integer) CloudConstants.getErrorMessages().get(type);
                                Activity activity = getActivity();
                                if (activity != null) ToastHelper.showSuccessToast(activity, resId);
                                progressDialog.hide();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure: an empty field, an invalid email, a
     * password length outside 6 to 16 inclusive, then a mismatch. For example, a 5-character
     * password that differs from its repeat reports R.string.oi, not R.string.oj.
     */
    private boolean validateInput(String userEmail, String userPwd, String userPwdRepeat)
    {
        if (TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(userPwd) || TextUtils.isEmpty(userPwdRepeat))
        {
            ToastHelper.showSuccessToast(hostActivity, R.string.gh);
            return false;
        }
        else if (!EmailValidator.isValid(userEmail))
        {
            ToastHelper.showSuccessToast(hostActivity, R.string.jx);
            return false;
        }
        else if (userPwd.length() < 6 || userPwd.length() > 16)
        {
            ToastHelper.showSuccessToast(hostActivity, R.string.oi);
            return false;
        }
        else if (!userPwd.equals(userPwdRepeat))
        {
            ToastHelper.showSuccessToast(hostActivity, R.string.oj);
            return false;
        }
        return true;
    }

    private void createProgressDialog()
    {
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

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // hostActivity must be set before createProgressDialog, which passes it to the dialog
        // builder.
        hostActivity = getActivity();
        createProgressDialog();
        if (loginService == null)
        {
            loginService = new LoginManager(hostActivity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.eh, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Injection has to run before setupViews, which reads hintView and the three inputs.
        ViewUtils.inject(this);
        submitButton = (RelativeLayout) view.findViewById(R.id.ph);
        setupViews();
    }
}
