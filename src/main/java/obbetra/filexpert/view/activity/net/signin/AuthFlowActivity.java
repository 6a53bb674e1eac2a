/*
 * Runs a web sign-in screen for the account type named by the intent's data_id extra, handing that
 * value to its AuthWebFragment content and building a loading dialog up front. Progress arrives as
 * ModeEvent posts on the default EventBus: mode 1 closes the screen, 2 shows the loading dialog, 3
 * hides it, and 4 hides it and schedules a retry dialog. The activity registers for these events
 * in onCreate and unregisters in onDestroy.
 */
package obbetra.filexpert.view.activity.net.signin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.ModeEvent;
import obbetra.filexpert.view.activity.BaseToolbarActivity;
import obbetra.filexpert.view.activity.net.signin.web.AuthWebFragment;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

public class AuthFlowActivity extends BaseToolbarActivity {

    private LoadingDialog dialog;
    private int dataId;

    private void loadDataId() {
        // Falls back to 12544 when the intent carries no data_id extra.
        dataId = getIntent().getIntExtra("data_id", 12544);
    }

    private void showErrorDialog() {
        int messageStringId;
        // Only the listed codes consult AuthWebFragment's message table, and even then R.string.f6
        // is the fallback: 13312 gives R.string.k4, while 14593 is listed but has no table entry
        // and so gets R.string.f6, as does any unlisted code.
        switch (dataId) {
        case 12544:
        case 13312:
        case 13568:
        case 14080:
        case 14336:
        case 14593:
            messageStringId = AuthWebFragment.getErrorMessages().get(dataId, R.string.f6);
            break;
        default:
            messageStringId = R.string.f6;
        }

        // Only builds the dialog and keeps it in the field; it appears later, when a mode 2 event
        // calls show.
        dialog = new LoadingDialog.LoadingDialogBuilder(this)
                .setMessage(getString(messageStringId))
                .setActionText(getString(R.string.c5))
                .setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.hide();
                        activity.finish();
                    }
                })
                .setKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) 
                    {
                        // Consumes every key event by returning true, hiding the dialog at once
                        // and finishing the activity 300 ms later.
                        dialog.hide();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                activity.finish();
                            }
                        }, 300);
                        return true;
                    }
                })
                .build();
    }

    private void showRetryDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.lt)
                .setMessage(R.string.lu)
                .setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissCurrent();
                    }
                });
        // The retry dialog is shown 100 ms later on the main thread, not inside the event handler
        // that asked for it.
        Observable.timer(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                DialogManager.showDialog(builder.create());
            }
        });
    }

    @Override
    protected void hideOptionButton() {
        super.hideOptionButton();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.b9);
    }

    @Override
    public Fragment createContentFragment() {
        return AuthWebFragment.newInstance(dataId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dataId is read before super.onCreate so it already holds the intent value when the base
        // class's creation step runs; createContentFragment depends on it.
        loadDataId();
        super.onCreate(savedInstanceState);
        showErrorDialog();
        EventBus.getDefault().register(this);
        ThemeHelper.applySkinTheme(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.cancel2();
        // Pairs with the register call in onCreate; without it the bus would keep delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModeEvent modeEvent) {
        // Delivered on the main thread because of ThreadMode.MAIN, so the dialogs can be touched
        // directly; modes other than 1 to 4 are ignored.
        int mode = modeEvent.getMode();
        modeEvent.getData();
        switch (mode) {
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
            showRetryDialog();
            break;
        }
    }

}
