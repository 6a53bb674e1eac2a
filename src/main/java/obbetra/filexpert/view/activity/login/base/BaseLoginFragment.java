/*
 * Base fragment for login screens that binds to its hosting login activity when attached. In
 * onCreate it then builds a loading dialog and a LoginManager tied to that activity for subclasses
 * to use.
 */
package obbetra.filexpert.view.activity.login.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.login.LoginManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;

public abstract class BaseLoginFragment extends Fragment
{
    protected BaseLoginActivity loginActivity;
    protected LoginManager loginManager;
    protected LoadingDialog progressDialog;

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // The host must be a BaseLoginActivity; any other context makes this cast throw
        // ClassCastException.
        loginActivity = ( BaseLoginActivity ) context;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // onAttach has already run by now, so loginActivity is set for both the dialog and the
        // manager.
        initProgressDialog();

        //初始化ＬｏｇｉｎＭａｎａｇｅ
        if( loginManager == null )
            loginManager = new LoginManager( loginActivity );
    }

    private void initProgressDialog()
    {
        progressDialog = new LoadingDialog.LoadingDialogBuilder( loginActivity )
                .setMessage( getString( R.string.eu ) )
                .setActionVisibility( 8 )
                .setKeyListener( new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
                    {
                        // Any key, back included, only hides the dialog and is consumed by
                        // returning true, so key presses never cancel it.
                        progressDialog.hide();
                        return true;
                    }
                } ).build();
    }
}
