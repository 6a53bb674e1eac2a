/*
 * Serves as the base fragment for login screens hosted by LoginActivityBase. onAttach stores the
 * host, and onCreate then uses it to build a loading dialog and a LoginTask. Subclasses show and
 * hide the dialog through showBottomTip and dismissBottomTip, which check isShowing first.
 */
package obbetra.filexpert.view.activity.login.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.login.LoginTask;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;

public abstract class LoginFragmentBase extends Fragment {
    public LoginActivityBase mContext;
    public LoadingDialog mBottomTip;
    protected LoginTask loginTask;

    private void initBottomTip() {
        // 8 is the value of View.GONE. The key listener hides the dialog and returns true for
        // every key, so Back closes the dialog instead of reaching the activity.
        mBottomTip = new LoadingDialog.LoadingDialogBuilder(mContext).setMessage(getString(R.string.ew)).setActionVisibility(8).setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                mBottomTip.hide();
                return true;
            }
        }).build();
    }

    protected void dismissBottomTip(){
        if (mBottomTip.isShowing()) {
            mBottomTip.hide();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LoginActivityBase, or this cast throws. onAttach runs before
        // onCreate, so mContext is set when the dialog and task are built.
        mContext = (LoginActivityBase) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBottomTip();
        // A task that already exists is kept rather than replaced.
        if(loginTask == null){
            loginTask = new LoginTask(mContext);
        }
    }

    public void showBottomTip() {
        if (!mBottomTip.isShowing()) {
            mBottomTip.show();
        }
    }
}
