/*
 * Lets a user who forgot a safe-box or app-lock code recover access through a server. The activity
 * passes its "fromLockOrSafe" extra into ForgetPasswordFragment, where mode 2 selects the safe-box
 * flow and any other value the app-lock flow; the mode picks which email is shown and which
 * request StatsReporter builds. The send button posts to "/resetsafebox" and the verify button
 * posts the entered code to "/VerifySafeCode", both asynchronously, with a loading dialog shown
 * until the reply is handled on the main thread. A successful verification opens
 * SafeBoxLockActivity, and in the app-lock flow its result returns to this activity's
 * onActivityResult.
 */
package obbetra.filexpert.view.activity.safebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.view.activity.BaseToolbarActivity;
import obbetra.filexpert.view.activity.HostedFragment;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpertcore.utils.http.ApiUrls;

public class ForgetPasswordActivity extends BaseToolbarActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.iw);
    }

    @Override
    public Fragment createContentFragment() {
        Fragment fragment = new ForgetPasswordFragment();
        Bundle bundle = new Bundle();
        // Defaults to 1 when the caller sets no extra, which gives the app-lock flow.
        bundle.putInt("fromLockOrSafe", getIntent().getIntExtra("fromLockOrSafe", 1));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call made after a successful
        // verification outside mode 2.
        if (requestCode == 0) {
            // The flag is cleared as it is read so a later result does not repeat this; when it
            // was set, FeApplication.setEnabled(false) runs and this screen closes, otherwise the
            // screen stays open.
            if (PreferenceUtils.getBoolean2("cryptoguard_find_password", false)) {
                PreferenceUtils.putBoolean2("cryptoguard_find_password", false);
                FeApplication.setEnabled(false);
                finish();
            }
        }
    }

    public static class ForgetPasswordFragment extends HostedFragment implements View.OnClickListener {
        Button sendButton;
        Button verifyButton;
        MaterialEditText emailInput;
        TextView emailHint;
        LoadingDialog loadingDialog;
        View rootView;
        /**
         * Filled in onViewCreated; shown in emailHint and, in mode 2, placed in both request
         * bodies.
         */
        String email;
        /**
         * 2 for the safe-box flow, any other value for app lock; read from the arguments in
         * onCreateView.
         */
        int mode;

        private void sendResetEmail(final Activity context, View rootView) {
            loadingDialog.show();

            HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
                @Override
                public void onResponse(final Response response) {
                    // observeOn(mainThread) moves handling to the main thread, where the dialog
                    // and toasts are touched.
                    Observable.just(response).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Response>() {
                                @Override
                                public void call(Response response) {
                                    loadingDialog.hide();
                                    // The body is closed unread because only the status code
                                    // decides what follows.
                                    response.body().close();
                                    // A toast is shown only when response.isSuccessful() is true; otherwise
                                    // the dialog just closes.
                                    if (!response.isSuccessful()) {
                                        return;
                                    }
                                    ToastHelper.showWarningToast(host, R.string.y0);
                                }
                            });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure hides the dialog and shows the R.string.ra toast.
                    Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer o) {
                                    loadingDialog.hide();
                                    ToastHelper.showSuccessToast(host, R.string.ra);
                                }
                            });
                }
            };
            // The body is built from the stored email in mode 2 and from app-lock info otherwise.
            HttpUtils.asyncPost(ApiUrls.getSafeBoxUrl() + "/resetsafebox", null,
                    mode == 2 ? StatsReporter.buildEmailRequest(context, email) : StatsReporter.buildAppLockInfoRequest(context),
                    callback);
        }

        private void verifySafeCode(View rootView, final String safeCode) {
            loadingDialog.show();

            HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
                @Override
                public void onResponse(final Response response) {
                    // The body is read here, before the thread switch; if reading throws it stays
                    // null, new JSONObject then throws, and the catch below only prints, so the
                    // user sees just the dialog close.
                    String bodyText = null;
                    try {
                        bodyText = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final String body = bodyText;
                    Observable.just(response).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Response>() {
                                @Override
                                public void call(Response response) {
                                    loadingDialog.hide();
                                    try {
                                        JSONObject json = new JSONObject(body);
                                        String status = json.optString("Status");

                                        // Status is compared lowercased, so "SUCCESS" and
                                        // "success" both match; a non-empty status other than the
                                        // four known ones shows nothing, while a missing or empty
                                        // one shows R.string.ra.
                                        if (!TextUtils.isEmpty(status)) {
                                            if (status.toLowerCase().equals("success")) {
                                                // Schedules the launch for a later pass on the main
                                                // thread.
                                                Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Action1<Integer>() {
                                                            @Override
                                                            public void call(Integer o) {
                                                                Intent intent = new Intent(host, SafeBoxLockActivity.class);
                                                                // Mode 2 starts the lock screen with lock_type 6 and
                                                                // closes this screen; otherwise lock_type 5 is
                                                                // started for request code 0, which the activity's
                                                                // onActivityResult handles.
                                                                if (mode == 2) {
                                                                    intent.putExtra("fromLockOrSafe", mode);
                                                                    intent.putExtra("lock_type", 6);
                                                                    startActivity(intent);
                                                                    host.finish();
                                                                } else {
                                                                    intent.putExtra("lock_type", 5);
                                                                    host.startActivityForResult(intent, 0);
                                                                }
                                                            }
                                                        });
                                            } else if (status.toLowerCase().equals("fail")) {
                                                ToastHelper.showSuccessToast(host, R.string.ra);
                                            } else if (status.toLowerCase().equals("notexist")) {
                                                ToastHelper.showSuccessToast(host, R.string.qk);
                                            } else if (status.toLowerCase().equals("expired")) {
                                                ToastHelper.showSuccessToast(host, R.string.qj);
                                            }
                                        } else {
                                            ToastHelper.showSuccessToast(host, R.string.ra);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer o) {
                                    loadingDialog.hide();
                                    ToastHelper.showSuccessToast(host, R.string.ra);
                                }
                            });
                }
            };
            HttpUtils.asyncPost(ApiUrls.getSafeBoxUrl() + "/VerifySafeCode", null,
                    mode == 2 ? StatsReporter.buildSafeCodeRequest(host, safeCode, email) : StatsReporter.buildAppLockRequest(host, safeCode),
                    callback);
        }

        @Override
        public void onClick(View v) {
            // R.id.fl is the send button; any other view routed here, which is only the verify
            // button, takes the verify path.
            if (v.getId() == R.id.fl) {
                if (HttpUtils.isNetworkConnected(host)) {
                    sendResetEmail(host, rootView);
                } else {
                    ToastHelper.showSuccessToast(host, R.string.he);
                }

            } else {
                if (HttpUtils.isNetworkConnected(host)) {
                    // The trimmed text of emailInput is sent as the safe code; blank input shows
                    // the R.string.qi toast and sends nothing.
                    if (emailInput.getText() != null && !TextUtils.isEmpty(emailInput.getText().toString().trim())) {
                        verifySafeCode(rootView, emailInput.getText().toString().trim());
                    } else {
                        ToastHelper.showSuccessToast(host, R.string.qi);
                    }
                } else {
                    ToastHelper.showSuccessToast(host, R.string.he);
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.a7, container, false);
            mode = getArguments().getInt("fromLockOrSafe", 1);
            // setActionVisibility(8) hides the action button (8 is View.GONE); a key event hides
            // the dialog and finishes the host 300 ms later.
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(host).setActionVisibility(8)
                    .setMessage(host.getString(R.string.r7)).setKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            loadingDialog.hide();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    host.finish();
                                }
                            }, 300);
                            return true;
                        }
                    }).build();
            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            sendButton = (Button) view.findViewById(R.id.fl);
            sendButton.setOnClickListener(this);
            verifyButton = (Button) view.findViewById(R.id.fp);
            verifyButton.setOnClickListener(this);
            emailInput = (MaterialEditText) view.findViewById(R.id.fo);
            emailHint = (TextView) view.findViewById(R.id.fk);
            // Mode 2 reads the email from SafeBoxDatabase; otherwise it comes from a preference
            // stored encoded and is decoded by StreamUtils.decode, while a missing preference
            // stays null and the hint shows blank.
            if (mode == 2) {
                email = SafeBoxDatabase.getInstance().getEmailPath();
            } else {
                email = PreferenceUtils.getString3(host, "cryptoguard_email", null);
                if (email != null) {
                    email = StreamUtils.decode(email);
                }
            }
            emailHint.setText(email);

        }
    }
}
