/*
 * Runs the phone-verification step of registration. A six-digit code is generated locally and sent
 * with the phone number through LoginManager.checkAccount. The register button then compares the
 * typed code with the stored one and calls LoginManager.login with the account and password from
 * the launching intent. The caller gets result code 9 with an "isneedfinish" extra that is true
 * only after a successful login. xUtils injects the layout, views and click handlers in onCreate.
 * A 60-second Rx countdown keeps the get-code button disabled between requests.
 */
package obbetra.filexpert.view.activity.login.newlogin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.gcloud.CloudConstants;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.view.activity.login.LoginManager;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.operation.ToastHelper;

@ContentView(R.layout.e9)
public class PhoneValidActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {

    @ViewInject(R.id.ek)
    Toolbar toolbar;

    @ViewInject(R.id.t3)
    MaterialEditText phoneEdit;  //电话

    @ViewInject(R.id.t5)
    MaterialEditText codeEdit;  //验证码

    @ViewInject(R.id.t4)
    TextView getCodeButton;   //获取验证码

    private LoadingDialog loadingDialog;

    /**
     * Null until a code is requested. validateInput then rejects every code, and onKeyDown uses a
     * non-null value to decide whether leaving needs confirmation.
     */
    private String validCode;

    private String account;
    private String password;
    private LoginManager loginManager;

    /**
     * Seconds left on the get-code button; the countdown's error handler sets it back to 60.
     */
    private int countdown = 60;
    private Subscription countdownSubscription;

    /**
     * The checks run in order: empty phone, empty code, phone format, code match. The first
     * failure shows its own toast and returns false.
     */
    private boolean validateInput(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showErrorToast(this, R.string.a2l);
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showErrorToast(this, R.string.a2o);
            return false;
        }

        if (!StreamUtils.isValidPhoneNumber(phone)) {
            ToastHelper.showErrorToast(this, R.string.a2k);
            return false;
        }

        if (validCode == null || !validCode.equals(code) ) {
            ToastHelper.showErrorToast(this, R.string.a2n);
            return false;
        }

        return true;
    }

    private void initSwipeListener() {
        // Hides the soft keyboard as soon as an edge swipe starts, before the activity slides
        // away.
        mHelper.getSwipeBackLayout().setSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onScrollOverThreshold() {

            }

            @Override
            public void onEdgeTouch(int state) {
                hideKeyboard();
            }

            @Override
            public void onScrollStateChange(int edgeFlag, float fraction) {

            }
        });
    }

    /**
     * Repeats the phone checks from validateInput but needs no code, since none exists yet.
     */
    private void requestValidCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showErrorToast(this, R.string.a2l);
            return;
        }

        if (!StreamUtils.isValidPhoneNumber(phone)) {
            ToastHelper.showErrorToast(this, R.string.a2k);
            return;
        }

        // The countdown starts before the server call, so the button stays disabled even when the
        // request fails.
        startCountdown();
        // nextInt(899998) yields 0 to 899997, and adding 100001 gives 100001 to 999998, so the
        // code always has six digits; a draw of 0 becomes "100001".
        validCode = String.valueOf(new SecureRandom().nextInt(899998) + 100001);
        // Both callbacks only show toasts; validCode keeps the new value whatever the server
        // answers.
        loginManager.checkAccount(phone, validCode, new LoginManager.LoginCallback() {
            @Override
            public void onFailure(int resultCode) {
                ToastHelper.showErrorToast(PhoneValidActivity.this, R.string.a2m);
            }

            @Override
            public void onSuccess(int statusCode, String msg, int rt) {
               ToastHelper.showSuccessToast(PhoneValidActivity.this, R.string.a75);
            }
        });

    }

    private void startCountdown() {
        getCodeButton.setEnabled(false);
        // The "&" in the string is replaced by the seconds left, so the button first shows 60.
        getCodeButton.setText(getString(R.string.a40).replace("&", "" + countdown));
        // interval ticks off the main thread, so observeOn moves each tick to the UI thread before
        // the button is touched. Ticks 1 to 60 lower the count from 60 to 0, and the 61st tick
        // makes the error that re-enables the button.
        countdownSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Long, Observable<?>>() {
                    @Override
                    public Observable<?> call(Long aLong) {
                        // an error at zero ends the countdown and resets the button
                        if (countdown == 0) {
                            return Observable.error(new Throwable("init_text"));
                        }
                        return Observable.just(aLong);
                    }
                })
                .subscribe(
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                countdown--;
                                getCodeButton.setText(getString(R.string.a40).replace("&", "" + countdown));

                            }
                        },
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                countdown = 60;
                                getCodeButton.setText(getString(R.string.a41));
                                getCodeButton.setEnabled(true);
                                if (countdownSubscription != null) {
                                    countdownSubscription.unsubscribe();
                                }
                            }
                        }
                );
    }

    private void createProgressDialog() {
        loadingDialog = new LoadingDialog.LoadingDialogBuilder(this)
                .setMessage(getString(R.string.f6))
                .setActionVisibility(8)
                .setKeyListener(
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                PhoneValidActivity.this.loadingDialog.hide();
                                return true;
                            }
                        }
                )
                .build();
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ek);
        // The null check lets the method run on layouts without this toolbar id.
        if (toolbar != null) {
            toolbar.setTitleTextAppearance(this, R.style.co);
            toolbar.setTitle(R.string.a44);
            toolbar.setNavigationIcon(R.drawable.h2);
            toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    Intent intent = new Intent();
                    // Reporting false tells the caller that registration did not finish, so it
                    // stays open.
                    intent.putExtra ( "isneedfinish" , false );
                    setResult ( 9 , intent );
                    finish();
                }
            });
            toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        }
    }

    /**
     * Any view in the window can supply the token; the phone field is used because it always
     * exists after injection.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);//得到InputMethodManager的实例
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
    }

    @OnClick(R.id.t4)
    public void onClickForGetValid(View view) {
        requestValidCode();
    }

    @OnClick(R.id.t2)
    public void onClickRegisiter(View view) {
        String vaildCode = codeEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (!validateInput(phone, vaildCode)) {
            return ;
        }
        loadingDialog.show();
        // The account and password come from the intent extras read in onCreate; the third
        // argument is empty and the login type is "NewUser".
        loginManager.login(account, password, "", phone, "NewUser", new LoginManager.LoginCallback() {
            @Override
            public void onFailure(int resultCode) {
                // CloudConstants maps the server result code to a string resource id, which the
                // error toast then shows.
                Integer code = (Integer) CloudConstants.getErrorMessages().get(resultCode);
                ToastHelper.showErrorToast(PhoneValidActivity.this, code);
                loadingDialog.hide();
            }

            @Override
            public void onSuccess(int statusCode, String msg, int rt) {
                UiEvents.updateGCloudAccount(msg);
                UiEvents.controlLeftDrawerTwo(13824);
                loadingDialog.hide();
                setResult ( 9 );
                Intent intent = new Intent();
                // The true flag is what makes the launching screen close itself as well.
                intent.putExtra ( "isneedfinish" , true );
                setResult ( 9 , intent );
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applySkinTheme(this);
        // Injection must run first, as it sets the @ContentView layout and fills the annotated
        // fields that the following calls use.
        ViewUtils.inject(this);
        // The launching intent must carry extras with "account" and "password"; getExtras returns
        // null when it carries none.
        Bundle bundle = getIntent().getExtras();
        account = bundle.getString("account");
        password = bundle.getString("password");
        createProgressDialog();
        initToolbar();
        // Keeps one LoginManager for both the code request and the final login.
        if (loginManager == null) {
            loginManager = new LoginManager(this);
        }
        initSwipeListener();
    }

    @Override
    protected void onDestroy() {
        // Stops the interval so no tick updates the button after the activity is destroyed.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Confirmation is asked only after a code has been requested. Either path sends result
            // 9 with isneedfinish false, and returning true keeps the default back handling from
            // running.
            if (validCode != null) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.a2r)
                        .setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogManager.dismissCurrent();
                            }
                        }).setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent ();
                        intent.putExtra ( "isneedfinish" , false );
                        setResult ( 9 , intent );
                        finish();
                    }
                });

                DialogManager.showDialog(builder.create());
            } else {
                Intent intent = new Intent ();
                intent.putExtra ( "isneedfinish" , false );
                setResult ( 9 , intent );
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
