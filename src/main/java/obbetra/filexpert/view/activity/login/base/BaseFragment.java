/*
 * Base for fragments shown inside a BaseToolbarActivity. onAttach records the host, and onCreate
 * then builds a loading dialog and a LoginManager from it, so the host must be a
 * BaseToolbarActivity and must be attached before either is built.
 */
package obbetra.filexpert.view.activity.login.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.login.LoginManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    protected BaseToolbarActivity hostActivity;
    protected LoginManager loginManager;
    protected LoadingDialog progressDialog;

    private void createDialog() {
        progressDialog = new LoadingDialog.LoadingDialogBuilder(hostActivity)
                .setMessage(getString(R.string.f6))
                .setActionVisibility(View.GONE)
                .setKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Any key, including back, hides the dialog and is consumed, so it never
                        // reaches the activity while the dialog is up.
                        progressDialog.hide();
                        return true;
                    }
                })
                .build();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any other kind of activity.
        hostActivity = (BaseToolbarActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();
        // The null check keeps one manager for the life of this fragment instance.
        if (loginManager == null) loginManager = new LoginManager(hostActivity);
    }
}
