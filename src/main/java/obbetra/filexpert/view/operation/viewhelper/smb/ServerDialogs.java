/*
 * Builds the SMB dialogs: a network-scan dialog that drives LanScanner, an account edit dialog,
 * and a delete confirmation. The scan dialog shows a radar animation and passes its text views and
 * animator to LanScanner.startScan. Closing it by button or by cancel dismisses it and resets the
 * scanner, and LanScanner dismisses it itself when the scan completes. The edit dialog fills its
 * fields from an SmbAccount and saves them through saveAccount, either saving only or saving and
 * then connecting. saveAccount refuses to store a setup that duplicates another account's.
 */
package obbetra.filexpert.view.operation.viewhelper.smb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.view.activity.net.signin.NetAccountDialogs;
import obbetra.filexpert.view.customview.circleanim.CircleLayoutAnimator;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class ServerDialogs {


    /**
     * Order matters here. The dialog must be shown before getCurrent is asked for it to attach the
     * cancel listener, and the scan starts last with the views it will update.
     */
    public static void showNetworkScanDialog(Activity activity) {
        DialogView.Builder dialogBuilder = new DialogView.Builder(activity);
        dialogBuilder.setTitleRes(R.string.qu);

        View contentView = View.inflate(activity, R.layout.el, null);

        final TextView hostView = (TextView) contentView.findViewById(R.id.nd);

        final TextView countView = (TextView) contentView.findViewById(R.id.hr);

        RelativeLayout radarView = (RelativeLayout) contentView.findViewById(R.id.uw);
        final CircleLayoutAnimator animator = new CircleLayoutAnimator(activity);
        radarView.addView(animator.getRootLayout());
        // Started before the scan; stopped by the close button, by cancel, or by LanScanner when
        // the scan finishes.
        animator.start();

        dialogBuilder.setCustomView(contentView);

        dialogBuilder.setPositiveButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                // The close button and the cancel listener below do the same teardown, so the scan
                // stops however the dialog closes.
                closeScanDialog();
                animator.cancelAnimations();
            }
        });

        // build the dialog
        DialogManager.showDialog(activity, dialogBuilder.create(), false);

        // set cancel listener
        DialogManager.getInstance().getCurrent().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                closeScanDialog();
                animator.cancelAnimations();
            }
        });

        // start scanning
        LanScanner.getInstance().startScan(activity, hostView, countView, animator);
    }

    public static void openAccountSignIn(final Context context, final FileInfo fileInfo) {
        // The account id is read from the file info's "account_id" property and passed on to open
        // the sign-in dialog.
        NetAccountDialogs.openSmbAccount(context, fileInfo.getProperties("account_id").getLong("account_id"));
    }

    public static void showAccountEditDialog(final Context context, final SmbAccount account) {
        DialogView.Builder builder = new DialogView.Builder(context);

        View contentView = View.inflate(context, R.layout.ex, null);

        final EditText accountName, accountAddress;
        final CheckBox anonymousCheckBox;
        final MaterialEditText accountUsername, accountPassword;
        final LinearLayout accountUsernameSpace, accountPasswordSpace;


        accountName = (EditText) contentView.findViewById(R.id.vj);
        // Text fields start non-focusable in touch mode; FocusOnTouchListener makes each one
        // focusable on its first touch, so none takes focus when the dialog opens.
        accountName.setFocusableInTouchMode(false);
        accountName.setOnTouchListener(new FocusOnTouchListener());

        accountAddress = (EditText) contentView.findViewById(R.id.vm);
        accountAddress.setFocusableInTouchMode(false);
        accountAddress.setOnTouchListener(new FocusOnTouchListener());

        anonymousCheckBox = (CheckBox) contentView.findViewById(R.id.vo);

        accountUsername = (MaterialEditText) contentView.findViewById(R.id.vq);
        accountUsername.setFocusableInTouchMode(false);
        accountUsername.setOnTouchListener(new FocusOnTouchListener());

        accountPassword = (MaterialEditText) contentView.findViewById(R.id.vs);
        accountPassword.setFocusableInTouchMode(false);
        accountPassword.setOnTouchListener(new FocusOnTouchListener());

        accountUsernameSpace = (LinearLayout) contentView.findViewById(R.id.vp);
        accountPasswordSpace = (LinearLayout) contentView.findViewById(R.id.vr);

        // Credential fields and their containers are enabled exactly when the anonymous box is
        // unchecked.
        anonymousCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = anonymousCheckBox.isChecked();
                accountUsername.setEnabled(!isChecked);
                accountUsernameSpace.setEnabled(!isChecked);
                accountUsernameSpace.setClickable(!isChecked);
                accountPasswordSpace.setEnabled(!isChecked);
                accountPassword.setEnabled(!isChecked);
                accountPasswordSpace.setClickable(!isChecked);
            }
        });

        // The name field holds the account's IP and the address field its domain; saveAccount
        // writes them back the same way.
        accountName.setText(account.getIp());
        accountAddress.setText(account.getDomain());
        accountUsername.setText(account.getUsername());
        accountPassword.setText(account.getPassword());
        String anonymousValue = account.getAnonymous();
        // A null or any value other than "true" leaves the box unchecked.
        anonymousCheckBox.setChecked(anonymousValue != null && anonymousValue.equals("true"));
        NetAccountDialogs.setFieldsEnabled(anonymousCheckBox, accountUsername, accountUsernameSpace, accountPassword, accountPasswordSpace);

        builder.setTitleRes(R.string.s9);
        builder.setCustomView(contentView);
        // The positive button saves and connects (connect = true); the neutral button below saves
        // only.
        builder.setPositiveButtonRes(R.string.j5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                saveAccount(true, account, accountName, accountAddress, accountUsername, accountPassword, anonymousCheckBox, context);
            }
        });
        builder.setNegativeButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });
        builder.setNeutralButtonRes(R.string.qr, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                saveAccount(false, account, accountName, accountAddress, accountUsername, accountPassword, anonymousCheckBox, context);
            }
        });
        DialogManager.showDialog(context, builder.create(), true);
    }


    /**
     * Confirming resets the toolbar using the fragment's selected count, removes the given
     * accounts through the presenter, then dismisses the dialog.
     */
    public static void showDeleteDialog(final List accounts, final HomeFragment homeFragment) {
        Context context = homeFragment.getContext();
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);
        dialogBuilder
                .setMessage(context.getString(R.string.n4))
                .setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissCurrent();
                    }
                })
                .setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiEvents.showDefaultToolbar(homeFragment.getSelectedCount());
                        OperationPresenter.getInstance().removeAccounts(accounts);
                        DialogManager.dismissCurrent();
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * Returning false leaves the touch to the view's normal handling, so the field can take focus
     * on the same touch that enabled it.
     */
    public static class FocusOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.setFocusableInTouchMode(true);
            return false;
        }
    }

    /**
     * Dismisses the dialog first, then stops the scan's streams through the shared scanner.
     */
    private static void closeScanDialog() {
        DialogManager.dismissCurrent();
        LanScanner.getInstance().reset();
    }

    /**
     * Reads the four fields and stores the name field as the IP. When anonymous is checked,
     * username and password are cleared before the duplicate check and the save.
     */
    private static void saveAccount(boolean connect, SmbAccount account, EditText accountName, EditText accountAddress, EditText accountUsername, EditText accountPassword, CheckBox anonymousCheckBox, Context context) {
        String name = accountName.getText().toString();
        String address = accountAddress.getText().toString();
        String username = accountUsername.getText().toString();
        String password = accountPassword.getText().toString();
        String anonymousValue = anonymousCheckBox.isChecked() ? "true" : "false";
        if (anonymousCheckBox.isChecked()) {
            username = "";
            password = "";
        }

        SmbAccount similarAccount = SmbManager.findAccount(name, anonymousValue, username, password);
        // Saving is allowed when no account matches, or when the match is this account itself,
        // e.g. re-saving unchanged values; a match with a different id shows a notice and leaves
        // the dialog open.
        if (similarAccount == null || similarAccount.getId().equals(account.getId())) { // no duplicate
            account.setIp(name);
            account.setDomain(address);
            account.setUsername(username);
            account.setPassword(password);
            account.setAnonymous(anonymousValue);

            OperationPresenter.getInstance().updateAccount(account);

            // dismiss the dialog
            DialogManager.dismissCurrent();

            // The connect path passes the id narrowed to int together with the values just saved.
            if (connect) {
                OperationPresenter.getInstance().uploadFiles(
                        account.getId().intValue(), account.getIp(), account.getDomain(), anonymousValue, username, password);
            }
        } else {
            ToastHelper.showNoticeToast(context, R.string.b0);
        }
    }
}
