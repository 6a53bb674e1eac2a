/*
 * Hosts an authentication screen chosen by an integer id from the launching intent; the id picks
 * the fragment, the toolbar title and action, and the confirm dialog's title. onCreate reads the
 * extras, lets the base class build the screen, prepares the confirm dialog and registers on the
 * default EventBus. AuthEvent messages then show or hide that dialog, open a delayed wait dialog,
 * or finish the activity. For id 12800, connect hands off to the FtpAuthFragment, or shows an
 * alert instead when the device is offline.
 */
package obbetra.filexpert.view.activity.net.webauth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.base.event.AuthEvent;
import obbetra.filexpert.base.event.ConnectionState;
import obbetra.filexpert.base.util.NetworkUtil;
import obbetra.filexpert.view.activity.BaseFragmentActivity;
import obbetra.filexpert.view.activity.net.webauth.provider.AuthFragmentFactory;
import obbetra.filexpert.view.activity.net.webauth.provider.AuthTitles;
import obbetra.filexpert.view.customview.dialog.ConfirmDialog;
import obbetra.filexpert.view.customview.dialog.ConfirmDialogBuilder;
import obbetra.filexpert.view.customview.dialog.DialogUtil;
import obbetra.filexpert.view.dialog.builder.AlertBuilder;
import obbetra.filexpert.view.util.ThemeUtil;

public class AuthFlowActivity extends BaseFragmentActivity {
    private int dataId;
    private int accountId;
    /**
     * When false, accountId is never read from the intent and keeps Java's default of 0.
     */
    private boolean ftpEdit;
    ConfirmDialog dialog;
    private AlertBuilder progressDialog;

    private void loadIntentExtras() {
        Intent localIntent = getIntent();
        // A missing data_id falls back to 12544, one of the ids whose title comes from AuthTitles;
        // a missing account_id with ftp_edit true gives -1.
        this.dataId = localIntent.getIntExtra("data_id", 12544);
        this.ftpEdit = localIntent.getBooleanExtra("ftp_edit", false);
        if(this.ftpEdit)
            this.accountId = localIntent.getIntExtra("account_id", -1);
    }

    /**
     * Acts only for id 12800; it casts fragment to FtpAuthFragment, matching what createFragment
     * builds for that id.
     */
    final void connect() {
        switch(dataId) {
            default:
                break;
            case 12800:
                if(!NetworkUtil.isConnected(context)) {
                    progressDialog = createProgressDialog();
                    DialogUtil.show(context, progressDialog.create(), true);
                } else {
                    // Connection state is reset before each attempt, so a new connect starts from
                    // a cleared state.
                    ConnectionState.reset();
                    if(this.ftpEdit)
                        ((FtpAuthFragment) fragment).connect(this.accountId);
                    else
                        ((FtpAuthFragment) fragment).connect();
                }
        }
    }

    private void showConfirmDialog() {
        int txtId;
        switch (this.dataId) {
            default:
                txtId = R.string.dt;
                break;
            case 12544:
            case 13312:
            case 13568:
            case 14080:
            case 14336:
                txtId = AuthTitles.getMap().get(this.dataId);
                break;
            case 12800: // FTP auth
                txtId = R.string.gh;
                break;
        }
        // The FTP id skips this offline check because connect repeats it when the user actually
        // connects.
        if(!NetworkUtil.isConnected(context) && this.dataId != 12800) {
            progressDialog = createProgressDialog();
            DialogUtil.show(context, progressDialog.create(), true);
        }
        // The dialog is only built here; it stays hidden until an AuthEvent of type 2 arrives.
        this.dialog = new ConfirmDialogBuilder(this).setTitle(getString(txtId)).setMessage(getString(R.string.bl)).setActionListener(new DialogActionListener(this)).setCancelListener(new DialogCancelListener(this)).build();
    }

    private void showWaitDialog(){
        final AlertBuilder builder = new AlertBuilder(this);
        builder.setTitle(R.string.ik).setMessage(R.string.il).setPositiveButton(R.string.jv, new WaitDialogClickListener(this));
        // Shows the alert through ShowWaitDialogAction after a 100 ms timer on the main thread, so
        // it appears after the confirm dialog has been hidden.
        Observable.timer(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new ShowWaitDialogAction(this, builder));
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Only the FTP screen gets the clickable toolbar action text.
        if(dataId == 12800) {
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(getString(R.string.ly));
            actionText.setOnClickListener(new ToolbarActionClickListener(this));
        }
    }

    @Override
    public String getToolbarTitle() {
        String title;
        switch (this.dataId) {
            default:
                title = getString(R.string.au);
                return title;
            case 12800:
                title = getString(R.string.at);
                break;
        }
        return title;
    }

    @Override
    public Fragment createFragment() {
        Fragment frg = null;
        switch (this.dataId) {
            default:
                frg = AuthFragmentFactory.newInstance(this.dataId);
                break;
            case 12800: // FTP auth
                frg = new FtpAuthFragment();
                Bundle args = new Bundle();
                // accountId is passed even when not editing, so the fragment sees 0 then and must
                // check ftp_edit first.
                args.putInt("account_id", this.accountId);
                args.putBoolean("ftp_edit", this.ftpEdit);
                frg.setArguments(args);
                break;
        }
        return frg;
    }

    public AlertBuilder createProgressDialog() {
        AlertBuilder builder = new AlertBuilder(context);
        builder.setTitle(R.string.ik)
               .setMessage(R.string.jc)
               .setPositiveButton(R.string.jv, new ProgressDialogClickListener(this));
        return builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so dataId, ftpEdit and accountId are set if the base
        // class calls createFragment, setupToolbar or getToolbarTitle during its own setup.
        loadIntentExtras();
        super.onCreate(savedInstanceState);
        showConfirmDialog();
        // Registration pairs with the unregister in onDestroy; skipping either leaves the bus
        // delivering to a destroyed activity or to nothing.
        EventBus.getDefault().register(this);
        ThemeUtil.apply(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthEvent event) {
        int tag = event.getType();
        event.getPayload();
        // Types 3 and 4 use hide rather than dismiss so a later type 2 event can show the same
        // dialog again; any other type is ignored.
        switch (tag) {
            default:
                break;
            case 1:
                finish();
                break;
            case 2:
                dialog.show();
                break;
            case 3:
                dialog.hide();
                break;
            case 4:
                dialog.hide();
                showWaitDialog();
                break;
        }
    }
}
