/*
 * Builds the account dialogs for network storage and runs the work behind their buttons. The forms
 * cover a cloud sign-in handled by SugarSyncApi, a detail form for SmbAccount records, an editor
 * for WebDavAccount records and a form for ShareLink records stored through FtpAccountQuery. Each
 * public show method inflates a layout, fills it from a stored record when editing, and wires
 * Cancel to DialogManager.dismissCurrent. Save and connect buttons go to private helpers that
 * validate the fields, map widget values into a model or manager call, and run that call off the
 * UI thread with RxJava. Results come back through UiEvents, StatsCollector counters and dialog
 * dismissal. Some pairs must stay in step: fillFtpAccount writes the ShareLink fields that
 * showFtpAccountForm reads back, and saveSmbAccountForm writes the "true"/"false" flag that
 * showAccountDetails parses.
 */
package obbetra.filexpert.view.activity.net.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.net.ftp.FtpAccountManager;
import obbetra.filexpert.model.implement.net.ftp.FtpConnectionManager;
import obbetra.filexpert.model.implement.net.sugarsync.SugarSyncApi;
import obbetra.filexpert.model.implement.net.webdav.WebDavAccountManager;
import obbetra.filexpert.model.implement.net.webdav.WebDavClient;
import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.dao.SugarsyncAccount;
import obbetra.filexpert.orm.dao.WebDavAccount;
import obbetra.filexpert.orm.dao.base.FtpAccountDao;
import obbetra.filexpert.orm.dao.base.SmbAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.FtpAccountQuery;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.operation.viewhelper.smb.ServerDialogs;
import obbetra.filexpert.view.operation.ToastHelper;

/**
 * Holds only static methods and no fields. Every widget a button handler needs is captured as a
 * final local, so each shown dialog carries its own state and nothing is shared between calls.
 */
public class NetAccountDialogs {
    /**
     * Maps a stored account-type string back to its position in the R.array.l resource, which is
     * the same array that feeds the type spinner and getAccountTypeName. Positions therefore line
     * up in both directions.
     */
    private static int indexOfAccountType(String accountType, Context context) {
        String[] accountTypes = context.getResources().getStringArray(R.array.l);

        for (int i = 0; i < accountTypes.length; i++) {
            if (accountTypes[i].equals(accountType)) {
                return i;
            }
        }

        // A type that is not in the array falls back to the first entry. A null type does too,
        // because equals(null) is false for every entry. A record saved under a renamed type
        // therefore reopens with index 0 selected.
        return 0;
    }

    /**
     * Shows the email and password sign-in dialog. Cancel closes it, the neutral button opens the
     * provider's sign-up page in a browser, and the positive button validates the fields and then
     * signs in on a background thread.
     */
    public static void showSugarSyncSignIn(final Activity activity) {
        DialogView.Builder builder = new DialogView.Builder(activity);
        View dialogView = View.inflate(activity, R.layout.dc, null);
        final EditText emailEdit = (EditText) dialogView.findViewById(R.id.p9);
        final EditText passwordEdit = (EditText) dialogView.findViewById(R.id.pd);
        builder.setTitleRes(R.string.uv);
        builder.setCustomView(dialogView);

        builder.setPositiveButtonRes(R.string.jt, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {

                // Event 43 is counted on every press, even when validation then fails. Event 44 is
                // counted only after a successful sign-in.
                StatsCollector.countEvent(43);
                final String name = emailEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                // Both fields are read as plain strings before validation. The anonymous functions
                // below capture them as finals and use these snapshots, not the live widgets.
                if (validateSugarSyncLogin(activity, name, password, emailEdit, passwordEdit)) {
                    // Starts on the main thread so the dialog is dismissed from the UI thread. It
                    // then switches to a new thread, because refreshAccount is called
                    // synchronously and must not block the UI.
                    Observable.just(0).observeOn(AndroidSchedulers
                            .mainThread()).map(new Func1<Integer, Boolean>() {
                        @Override
                        public Boolean call(Integer integer) {
                            DialogManager.dismissCurrent();
                            return true;
                        }
                    }).observeOn(Schedulers.newThread()).map(new Func1<Boolean, SugarsyncAccount>() {
                        @Override
                        public SugarsyncAccount call(Boolean b) {
                            UiEvents.showLoading(R.string.ly);
                            // showLoading and hideLoading bracket the blocking call, so the
                            // loading indicator stays up exactly as long as the sign-in attempt.
                            boolean done = SugarSyncApi.refreshAccount(name, password);
                            UiEvents.hideLoading();
                            SugarsyncAccount resultAccount = null;
                            if (done) {
                                // On success the account row is looked up by the entered email
                                // through getFavoriteDao. Its id opens the account fragment and,
                                // one second later, the sync settings.
                                resultAccount = DaoManager.getFavoriteDao().findByUserName(name);
                                UiEvents.addFragment(14593, resultAccount.getId().intValue(),
                                        R.string.a76);
                                // The hosting activity is finished as soon as the account fragment
                                // has been requested.
                                activity.finish();
                                StatsCollector.countEvent(44);
                            } else {
                                UiEvents.showBottomMessage(R.string.lt);
                            }
                            // Null is returned when sign-in fails, and that null value flows on
                            // down the chain.
                            return resultAccount;
                        }
                    }).filter(new Func1<SugarsyncAccount, Boolean>() {
                        @Override
                        public Boolean call(SugarsyncAccount account) {
                            return true;
                        }
                    }).delay(1L, TimeUnit.SECONDS).subscribe(new Action1<SugarsyncAccount>() {
                        @Override
                        public void call(SugarsyncAccount account) {
                            UiEvents.startSyncSetting(14593, account.getId().intValue());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors anywhere in the chain, including exceptions thrown by the
                            // onNext action, are only printed here. No message is shown to the
                            // user.
                            throwable.printStackTrace();
                        }
                    });
                }
            }
        });
        builder.setNegativeButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });

        builder.setNeutralButtonRes(R.string.jv, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                // Opens the sign-up page with ACTION_VIEW, so whichever app handles web links
                // shows it. The sign-in dialog is then closed.
                Intent signUp = new Intent(Intent.ACTION_VIEW, Uri.parse
                        ("https://www.sugarsync.com/signup?startsub=5"));
                activity.startActivity(signUp);
                DialogManager.dismissCurrent();
            }
        });
        DialogManager.showDialog(activity, builder.create(), true);
    }

    /**
     * Looks up one SmbAccount by primary key through getNoteDao and opens the ServerDialogs editor
     * for it. If no row has that id, nothing is shown.
     */
    public static void openSmbAccount(Context context, long addId) {
        SmbAccount account = (SmbAccount) DaoManager.getNoteDao()
                .createQueryBuilder().where(SmbAccountDao
                        .Properties.Id.eq(addId)).unique();
        if (account != null) {
            ServerDialogs.showAccountEditDialog(context, account);
        }

    }

    /**
     * Shows a detail form for a server account, prefilled from the given strings; any null
     * argument leaves its field as the layout defines it. The positive and neutral buttons both
     * save through saveSmbAccountForm and differ only in the flag they pass.
     */
    public static void showAccountDetails(final Context context, String name, String Host,
                                          String hideAccount, String user, String pass) {
        DialogView.Builder builder = new DialogView.Builder(context);
        View dialogView = View.inflate(context, R.layout.ex, null);
        final LinearLayout layoutPass = (LinearLayout) dialogView.findViewById(R.id
                .vp);
        final LinearLayout layoutUser = (LinearLayout) dialogView.findViewById(R.id
                .vr);
        final EditText editAccName = (EditText) dialogView
                .findViewById(R.id.vj);
        // Each text field is made non-focusable in touch mode and given a
        // ServerDialogs.FocusOnTouchListener, so what happens on touch is left to that listener
        // rather than to default focus handling.
        editAccName.setFocusableInTouchMode(false);
        editAccName.setOnTouchListener(new ServerDialogs.FocusOnTouchListener());
        if (name != null) {
            editAccName.setText(name);
        }
        final EditText editAddress = (EditText) dialogView
                .findViewById(R.id.vm);
        editAddress.setFocusableInTouchMode(false);
        editAddress.setOnTouchListener(new ServerDialogs.FocusOnTouchListener());

        if (Host != null) {
            editAddress.setText(Host);
        }

        final CheckBox checkBox = ((CheckBox) dialogView.findViewById(R.id
                .vo));
        // The hide flag is a string, and only the exact value "true" checks the box. Any other
        // non-null value such as "TRUE" or "yes" unchecks it, and null keeps the layout's default
        // state.
        if (hideAccount != null) {
            if (hideAccount.equals("true")) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        final MaterialEditText editUserName = (MaterialEditText)
                dialogView.findViewById(R.id.vq);
        editUserName.setFocusableInTouchMode(false);
        editUserName.setOnTouchListener(new ServerDialogs.FocusOnTouchListener());
        if (user != null) {
            editUserName.setText(user);
        }

        final MaterialEditText editPassword = (MaterialEditText) dialogView
                .findViewById(R.id.vs);
        editPassword.setFocusableInTouchMode(false);
        editPassword.setOnTouchListener(new ServerDialogs.FocusOnTouchListener());
        if (pass != null) {
            editPassword.setText(pass);
        }

        // Re-applies the enabled state on every tap, so the credential fields and their rows are
        // disabled while the box is checked. This matches what setFieldsEnabled does.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = checkBox.isChecked();
                editUserName.setEnabled(!isChecked);
                layoutPass.setEnabled(!isChecked);
                layoutPass.setClickable(!isChecked);
                editPassword.setEnabled(!isChecked);
                layoutUser.setEnabled(!isChecked);
                layoutUser.setClickable(!isChecked);
            }
        });
        // Applies the starting enabled state once, so a checked hide flag greys out the
        // credentials before the user touches anything. setFieldsEnabled gives every view the same
        // negated flag, so passing the password row in the user-row slot makes no difference.
        setFieldsEnabled(checkBox, editUserName, layoutPass, editPassword, layoutUser);
        builder.setTitleRes(R.string.b_);
        builder.setCustomView(dialogView);
        builder.setNegativeButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });
        builder.setPositiveButtonRes(R.string.j5, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {

                // Passes true as the last argument to saveSmbAccountForm, which forwards it to
                // syncFile as cancelLayout.
                saveSmbAccountForm(context, editAccName, editAddress, editUserName,
                        editPassword, checkBox, true);
            }
        });
        builder.setNeutralButtonRes(R.string.qr, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {

                // Same save path as the positive button, but with cancelLayout set to false.
                saveSmbAccountForm(context, editAccName, editAddress, editUserName,
                        editPassword, checkBox, false);
            }
        });
        DialogManager.showDialog(context, builder.create(), true);
    }

    /**
     * Shows an add or edit form for a WebDavAccount. It has a scheme spinner from R.array.a6,
     * host, port, an anonymous box and credentials. The neutral button saves through
     * submitSmbAccount with false, the positive button with true, followed by a connection result
     * check.
     */
    public static void showFtpAccountEditor(final Context context,
                                            final boolean isEdit, final int accountId) {
        DialogView.Builder builder = new DialogView.Builder(context);
        View dialogView = View.inflate(context, R.layout.go, null);
        final Spinner schemeSpinner = (Spinner) dialogView.findViewById(R.id.a0a);
        final CheckBox anonymLoginCheck = (CheckBox) dialogView.findViewById(R.id.mz);
        final MaterialEditText editAddress = (MaterialEditText) dialogView.findViewById(R.id.mk);
        final MaterialEditText editPort = (MaterialEditText) dialogView.findViewById(R.id.mn);
        final LinearLayout userNameLayout = (LinearLayout) dialogView.findViewById(R.id.n0);
        final MaterialEditText usernameEdit = (MaterialEditText) dialogView.findViewById(R.id.n2);
        final LinearLayout passwordLayout = (LinearLayout) dialogView.findViewById(R.id.n3);
        final MaterialEditText passwordEdit = (MaterialEditText) dialogView.findViewById(R.id.n5);
        // The scheme list comes from R.array.a6. submitSmbAccount maps the selected position back
        // into the same array, so the order of entries matters.
        ArrayAdapter< String > typeAdapter = new ArrayAdapter<>(context, R.layout.f0, context.getResources().getStringArray(R.array.a6));
        typeAdapter.setDropDownViewResource(R.layout.ez);
        schemeSpinner.setAdapter(typeAdapter);
        schemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Remembers the last port this listener wrote, so it can tell an auto-filled port from
            // one the user typed.
            private String suggestedPort;

            @Override
            public void onItemSelected(AdapterView adapterView, View view, int pos, long l) {
                // Only suggest a default port when the user has not entered one
                String current = editPort.getText().toString();
                // A non-empty port is kept unless it is the one suggested last. For example, with
                // an empty field, picking position 1 writes 443, and switching to position 0 then
                // writes 80 because 443 was the suggestion. A typed 8080 is never overwritten.
                // When editing, the stored port is kept, because suggestedPort is still null when
                // the listener first fires.
                if (!current.isEmpty() && !current.equals(suggestedPort)) {
                    return;
                }

                // Position 0 is taken as the plain scheme and gets port 80. Every other position
                // gets 443.
                if (pos == 0) {
                    suggestedPort = "80";
                } else {
                    suggestedPort = "443";
                }
                editPort.setText(suggestedPort);
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {

            }
        });

        anonymLoginCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFieldsEnabled(anonymLoginCheck, usernameEdit, userNameLayout, passwordEdit, passwordLayout);
            }
        });

        if (isEdit) {
            // Edit mode needs an existing row for accountId. The spinner uses only two positions:
            // an exact match on the first type string selects 0, and anything else selects 1.
            WebDavAccount account = DaoManager.getSearchDao().findById(accountId);
            if (context.getResources().getStringArray(R.array.a6)[0].equals(account.getType())) {
                schemeSpinner.setSelection(0);
            } else {
                schemeSpinner.setSelection(1);
            }
            editAddress.setText(account.getHost());
            editPort.setText(String.valueOf(account.getPort()));
            anonymLoginCheck.setChecked(account.isAnonymous());
            usernameEdit.setText(account.getUserName());
            passwordEdit.setText(account.getPassword());
            builder.setTitleRes(R.string.yq);
        } else {
            builder.setTitleRes(R.string.ba);
        }
        // Runs after the stored anonymous flag is loaded, so an anonymous account opens with its
        // credential fields already disabled.
        setFieldsEnabled(anonymLoginCheck, usernameEdit, userNameLayout, passwordEdit, passwordLayout);
        builder.setCustomView(dialogView);

        builder.setNeutralButtonRes(R.string.qr, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {
                // Only the trimmed host is checked for emptiness. submitSmbAccount later passes
                // the untrimmed text to the manager.
                if (TextUtils.isEmpty(editAddress.getText().toString().trim())) {
                    editAddress.setError(context.getString(R.string.la));
                } else {
                    // The manager call runs on a new thread. Its result decides whether the dialog
                    // closes or a failure message is shown.
                    Observable.just(0).observeOn(Schedulers.newThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            long id = submitSmbAccount(isEdit, accountId, false, context, editPort,
                                    schemeSpinner, editAddress, usernameEdit, passwordEdit,
                                    anonymLoginCheck);
                            // The manager's Integer result is widened to long, and -1 marks
                            // failure. Any other value is taken as the saved account id and sent
                            // back to the drawer as an int.
                            if (id != -1L) {
                                DialogManager.dismissCurrent();
                                UiEvents.controlLeftDrawerOne(12800, Integer.parseInt("" + id));
                            } else {
                                UiEvents.showMessage(R.string.b0, 1);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            // Any exception thrown in the call, including a null result being
                            // unboxed, is reported with message o9.
                            UiEvents.showMessage(R.string.o9, 3);
                        }
                    });
                }
            }
        });

        builder.setPositiveButtonRes(R.string.j5, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {
                if (TextUtils.isEmpty(editAddress.getText().toString().trim())) {
                    editAddress.setError(context.getString(R.string.la));
                } else if (!HttpUtils.isNetworkConnected(context)) {
                    DialogManager.dismissCurrent();
                    DialogHelper.showWifiPrompt(context);
                } else {
                    UiEvents.showLoading(R.string.yn);
                    // The manager call runs on the io scheduler with true as its third argument.
                    // The result is held for three seconds before onFtpConnectResult runs, so the
                    // loading indicator stays up at least that long.
                    Observable.just(0).subscribeOn(Schedulers.io()).map(new Func1<Integer, Integer>() {
                        @Override
                        public Integer call(Integer integer) {
                            return submitSmbAccount(isEdit, accountId, true, context, editPort,
                                    schemeSpinner, editAddress, usernameEdit, passwordEdit,
                                    anonymLoginCheck);
                        }
                    }).delay(3L, TimeUnit.SECONDS).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer id) {
                            onFtpConnectResult(id);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On any error, -1 is reported, so the same cache check in
                            // onFtpConnectResult decides which message appears.
                            onFtpConnectResult(-1);
                        }
                    });
                }
            }
        });

        builder.setNegativeButtonRes(R.string.c5, new OperationDialog
                .OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });

        DialogManager.showDialog(context, builder.create(), true);

    }

    /**
     * Disables the username and password fields and their rows, and makes the rows non-clickable,
     * while the anonymous box is checked. Unchecking re-enables all six settings. It reads the box
     * at call time, so it must be called again after the box changes.
     */
    public static void setFieldsEnabled(CheckBox anonymLoginCheck, MaterialEditText userEdit,
                                        LinearLayout userNameLayout, MaterialEditText passwordEdit,
                                        LinearLayout passwordLayout) {
        boolean isChecked = anonymLoginCheck.isChecked();
        userEdit.setEnabled(!isChecked);
        userNameLayout.setEnabled(!isChecked);
        userNameLayout.setClickable(!isChecked);
        passwordEdit.setEnabled(!isChecked);
        passwordLayout.setEnabled(!isChecked);
        passwordLayout.setClickable(!isChecked);
    }

    /**
     * Turns the WebDAV form into one WebDavAccountManager call, either updateAccount for an
     * existing id or addAccount. The boolean third parameter is forwarded unchanged, and the
     * manager's Integer result is returned as is.
     */
    private static Integer submitSmbAccount(boolean isEdit,int accountId,boolean connectOnly,Context context,MaterialEditText editPort, Spinner schemeSpinner, MaterialEditText editAddress, MaterialEditText usernameEdit, MaterialEditText passwordEdit, CheckBox anonymLoginCheck) {
        // falls back to port 80 when the port field is not a number
        int port = 80;

        try {
            // The port text is not trimmed, so " 8080" also fails to parse and falls back to the
            // default.
            port = Integer.parseInt(editPort.getText().toString());
        } catch (NumberFormatException exp) {
            exp.printStackTrace();
        }

        // The scheme string sent to the manager is the R.array.a6 entry at the spinner position,
        // so the spinner and the array must share their order.
        String[] types = context.getResources().getStringArray(R.array.a6);
        // The manager is fetched from ModelRegistry under key 14592 and cast. The registry must
        // hold a WebDavAccountManager there.
        WebDavAccountManager manager = (WebDavAccountManager) ModelRegistry.loadModel(14592);
        if(isEdit){
            return manager.updateAccount(accountId, connectOnly, types[schemeSpinner.getSelectedItemPosition()], editAddress.getText().toString(), port, usernameEdit.getText().toString(), passwordEdit.getText().toString(), anonymLoginCheck.isChecked());
        }else{
            return manager.addAccount(connectOnly, types[schemeSpinner.getSelectedItemPosition()], editAddress.getText().toString(), port, usernameEdit.getText().toString(), passwordEdit.getText().toString(), anonymLoginCheck.isChecked());
        }

    }

    /**
     * Returns the R.array.l entry at the given spinner position. The spinner is built from the
     * same array, so any position it reports is in range.
     */
    private static String getAccountTypeName(Context context,int position) {
        String[] accountType = context.getResources().getStringArray(R.array.l);
        return accountType[position];
    }

    /**
     * Copies the ShareLink form into a ShareLink, creating one when null is passed, and returns
     * it. The field mapping must mirror what showFtpAccountForm reads back when editing.
     */
    private static ShareLink fillFtpAccount(ShareLink shareLink,Context context,EditText usernameEdit, EditText passwordEdit, EditText hostEdit, Spinner encodingSpinner, EditText nameEdit, Spinner typeSpinner, RadioButton passiveRadio, EditText initDirEdit, CheckBox anonymLoginCheck) {
        // The number field defaults to 21. Its text is parsed only when non-empty, and any parse
        // failure keeps 21: "2121" stores 2121, while "" or "abc" stores 21. The value goes into
        // expiresIn and is read back into the same field.
        int timeout = 21;
        if (hostEdit != null && !TextUtils.isEmpty(hostEdit.getText()
                .toString())) {
            try {
                timeout = Integer.parseInt(hostEdit.getText().toString());
            } catch (Exception ignored) {
            }
        }
        if(shareLink==null){
            shareLink=new ShareLink();
        }
        // Stores the encoding spinner position, not its text, so reordering R.array.o changes the
        // meaning of saved records.
        shareLink.setPermission(Integer.valueOf(encodingSpinner.getSelectedItemPosition()));
        shareLink.setUrl(nameEdit.getText().toString());
        shareLink.setExpiresIn(Integer.valueOf(timeout));
        // Stores the account type by name rather than position, so indexOfAccountType can find it
        // again even if the array order changes.
        shareLink.setPassword(getAccountTypeName(context,typeSpinner.getSelectedItemPosition()));
        // Passive mode is stored as 0 and active as 1. showFtpAccountForm checks the passive radio
        // only for 0.
        shareLink.setMaxDownloads(Integer.valueOf(passiveRadio.isChecked() ? 0 : 1));
        shareLink.setCreatedAt(initDirEdit.getText().toString());
        // Anonymous is stored as status 0 and named login as 1. The form's edit path and the
        // neutral-button save path both test for 0.
        byte status = (byte) (anonymLoginCheck.isChecked() ? 0 : 1);
        shareLink.setStatus(Integer.valueOf(status));
        // anonymous login stores no credentials
        if (status == 0) {
            shareLink.setToken("");
            shareLink.setOwnerName("");

        } else {
            shareLink.setToken(usernameEdit.getText().toString());
            shareLink.setOwnerName(passwordEdit.getText().toString());
        }

        return shareLink;
    }

    /**
     * Handles the result of the connect attempt in showFtpAccountEditor, with -1 on error. It
     * first hides the loading indicator and notifies the drawer with the id, whatever the outcome.
     */
    private static void onFtpConnectResult(int accountId) {
        StatsCollector.countEvent(1801);
        UiEvents.hideLoading();
        UiEvents.controlLeftDrawerOne(12800, accountId);
        // Success is judged by whether WebDavClient's account cache holds an entry for this id,
        // not by the returned number alone. On success it counts event 1802, finishes the account
        // flow and opens the account fragment.
        if (WebDavClient.getAccountCache().get(accountId) == null) {
            UiEvents.showMessage(R.string.lu, 3);
        } else {
            StatsCollector.countEvent(1802);
            UiEvents.finishAccount();
            UiEvents.addFragment(14592, accountId, R.string.a7l);
        }
    }

    /**
     * Saves the server detail form through OperationPresenter.syncFile. The last argument is
     * passed through unchanged as cancelLayout.
     */
    private static void saveSmbAccountForm(Context context, EditText nameEdit, EditText addressEdit, EditText userNameEdit, EditText passwordEdit, CheckBox anonymLoginCheck, boolean cancelLayout) {
        String name = nameEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String userName = userNameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // The hide flag travels as the string "true" or "false", which is the form
        // showAccountDetails parses back.
        String hideAccount = "false";

        // When the box is checked, the typed credentials are discarded and blanks are sent.
        if (anonymLoginCheck.isChecked()) {
            hideAccount = "true";
            userName = "";
            password = "";
        }

        // Only an empty name is rejected, so a name made only of spaces passes. The address is not
        // checked at all.
        if (name.length() < 1) {
            nameEdit.setError(context.getString(R.string.la));
        } else if (!HttpUtils.isNetworkConnected(context)) {
            DialogManager.dismissCurrent();
            DialogHelper.showWifiPrompt(context);
        } else {
            OperationPresenter.getInstance().syncFile(name, address, hideAccount, userName,
                    password, cancelLayout);
            // The dialog closes right after syncFile is called, so the outcome of syncFile is not
            // awaited here.
            DialogManager.dismissCurrent();
        }
    }

    /**
     * Shows an add or edit form for a ShareLink row stored through FtpAccountQuery. The neutral
     * button saves the row directly. The positive button hands it to
     * FtpAccountManager.applyAccount and then shows the result through checkFtpAccount.
     */
    public static void showFtpAccountForm(final Context context, final boolean isEdit, final int accountId) {
        final FtpAccountQuery ftpAccountQuery = DaoManager.getSftpDao();
        DialogView.Builder builder = new DialogView.Builder(context);
        View dialogView = View.inflate(context, R.layout.ci, null);
        final RadioButton passiveRadio = (RadioButton) dialogView.findViewById(R.id.ms);
        RadioButton activeRadio = (RadioButton) dialogView.findViewById(R.id.mt);
        final Spinner typeSpinner = (Spinner) dialogView.findViewById(R.id.mq);
        final Spinner encodingSpinner = (Spinner) dialogView.findViewById(R.id.mh);
        final CheckBox anonymLoginCheck = (CheckBox) dialogView.findViewById(R.id.mz);
        final LinearLayout userNameLayout = (LinearLayout) dialogView.findViewById(R.id.n0);
        final LinearLayout passwordLayout = (LinearLayout) dialogView.findViewById(R.id.n3);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.mk);
        final EditText hostEdit = (EditText) dialogView.findViewById(R.id.mn);
        final MaterialEditText usernameEdit = (MaterialEditText) dialogView.findViewById(R.id.n2);
        final MaterialEditText passwordEdit = (MaterialEditText) dialogView.findViewById(R.id.n5);
        final EditText initDirEdit = (EditText) dialogView.findViewById(R.id.mw);
        Resources res = context.getResources();
        ArrayAdapter< String > encodingAdapter = new ArrayAdapter<>(context, R.layout.f0, res.getStringArray(R.array.o));
        encodingAdapter.setDropDownViewResource(R.layout.ez);
        encodingSpinner.setAdapter(encodingAdapter);
        ArrayAdapter< String > accountkTypeAdapter = new ArrayAdapter<>(context, R.layout.f0, res.getStringArray(R.array.l));
        accountkTypeAdapter.setDropDownViewResource(R.layout.ez);
        typeSpinner.setAdapter(accountkTypeAdapter);
        // Edit mode needs an existing row for accountId. Each widget is filled from the field that
        // fillFtpAccount writes it to.
        if (isEdit) {
            ShareLink shareLink = ftpAccountQuery.findById(accountId);
            encodingSpinner.setSelection(shareLink.getPermission().intValue());
            nameEdit.setText(shareLink.getUrl());
            hostEdit.setText(shareLink.getExpiresIn() + "");
            // The stored type name is mapped back to a spinner index. An unknown name selects
            // index 0.
            typeSpinner.setSelection(indexOfAccountType(shareLink.getPassword(), context));

            // Only 0 selects passive; any other stored value selects active. Both radios are set
            // explicitly.
            if (shareLink.getMaxDownloads().intValue() == 0) {
                passiveRadio.setChecked(true);
                activeRadio.setChecked(false);
            } else {
                activeRadio.setChecked(true);
                passiveRadio.setChecked(false);
            }

            initDirEdit.setText(shareLink.getCreatedAt());
            anonymLoginCheck.setChecked(shareLink.getStatus().intValue() == 0);
            builder.setTitleRes(R.string.jl);
        } else {
            builder.setTitleRes(R.string.b8);
        }
        // Runs after the stored anonymous status is loaded, so the credential fields open in the
        // matching enabled state.
        setFieldsEnabled(anonymLoginCheck, usernameEdit, userNameLayout, passwordEdit, passwordLayout);
        anonymLoginCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = anonymLoginCheck.isChecked();
                usernameEdit.setEnabled(!isChecked);
                userNameLayout.setEnabled(!isChecked);
                userNameLayout.setClickable(!isChecked);
                passwordEdit.setEnabled(!isChecked);
                passwordLayout.setEnabled(!isChecked);
                passwordLayout.setClickable(!isChecked);
            }
        });
        builder.setCustomView(dialogView);
        builder.setNeutralButtonRes(R.string.qr, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {
                // validateNameField stops both save paths when the name is empty or a named login
                // has no username.
                if (validateNameField(anonymLoginCheck.isChecked(), usernameEdit, nameEdit, context)) {
                    Observable.just(0).observeOn(Schedulers.newThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            if (isEdit) {
                                // Edit save re-reads the row by id on the worker thread,
                                // overwrites it from the form and updates it in place. The drawer
                                // is notified with the row's own id.
                                ShareLink account = (ShareLink) ftpAccountQuery.createQueryBuilder().where(FtpAccountDao.Properties.Id.eq(Integer.valueOf(accountId))).unique();
                                account = fillFtpAccount(account, context, usernameEdit, passwordEdit, hostEdit, encodingSpinner, nameEdit, typeSpinner, passiveRadio, initDirEdit, anonymLoginCheck);
                                ftpAccountQuery.update(account);
                                UiEvents.controlLeftDrawerOne(12800, account.getId().intValue());
                                DialogManager.dismissCurrent();
                            } else {
                                ShareLink newAccount = NetAccountDialogs.fillFtpAccount(null, context,usernameEdit, passwordEdit,hostEdit, encodingSpinner, nameEdit, typeSpinner, passiveRadio, initDirEdit, anonymLoginCheck);
                                // A new anonymous account gets fixed credentials: the token
                                // becomes "anonymous" and the owner name becomes the local user
                                // name plus "@" and the local host name.
                                if (newAccount.getStatus().intValue() == 0) {
                                    try {
                                        newAccount.setToken("anonymous");
                                        newAccount.setOwnerName(System.getProperty("user.name") + "@" + InetAddress.getLocalHost().getHostName());
                                    } catch (UnknownHostException hostException) {
                                        // If the host lookup fails, the token stays "anonymous"
                                        // and the owner name keeps the empty string set by
                                        // fillFtpAccount.
                                        hostException.printStackTrace();
                                    }
                                }

                                // saveAccount's result is narrowed to int and then widened to
                                // long, so only a result of exactly -1 shows the failure message.
                                long id = FtpConnectionManager.saveAccount(newAccount).intValue();
                                if (id != -1L) {
                                    UiEvents.controlLeftDrawerOne(12800, newAccount.getId().intValue());
                                    DialogManager.dismissCurrent();
                                } else {
                                    UiEvents.showMessage(R.string.b0, 1);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            UiEvents.showMessage(R.string.o9, 3);
                        }
                    });
                }
            }
        });
        builder.setPositiveButtonRes(R.string.j5, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {
                if (validateNameField(anonymLoginCheck.isChecked(), usernameEdit, nameEdit, context)) {
                    if (!HttpUtils.isNetworkConnected(context)) {
                        DialogManager.dismissCurrent();
                        DialogHelper.showWifiPrompt(context);
                    } else {
                        UiEvents.showLoading(R.string.j2);

                        // Builds the request inside Observable.create, so the form is read and
                        // applyAccount is called on the io scheduler chosen below. The subscriber
                        // emits one result and does not call onCompleted.
                        Observable.create(new Observable.OnSubscribe<Integer>() {
                            @Override
                            public void call(Subscriber<? super Integer> subscriber) {

                                FtpAccountManager mgr = (FtpAccountManager) ModelRegistry.loadModel(12800);
                                int result;
                                if (isEdit) {
                                    ShareLink account = (ShareLink) ftpAccountQuery.createQueryBuilder().where(FtpAccountDao.Properties.Id.eq(accountId)).unique();
                                    if (account == null) {
                                        // An edit whose row no longer exists reports 2 without
                                        // calling the manager. checkFtpAccount treats that result
                                        // like any other code.
                                        result = 2;
                                    } else {
                                        account = fillFtpAccount(account, context, usernameEdit, passwordEdit, hostEdit, encodingSpinner, nameEdit, typeSpinner, passiveRadio, initDirEdit, anonymLoginCheck);
                                        // The second argument to applyAccount is 0 for an existing
                                        // row and 1 for a new one.
                                        result = mgr.applyAccount(account, 0);
                                    }
                                } else {
                                    ShareLink newAccount = NetAccountDialogs.fillFtpAccount(null, context, usernameEdit, passwordEdit, hostEdit, encodingSpinner, nameEdit, typeSpinner, passiveRadio, initDirEdit, anonymLoginCheck);
                                    result = mgr.applyAccount(newAccount, 1);
                                }
                                subscriber.onNext(result);
                            }
                        }).subscribeOn(Schedulers.io()).delay(3L, TimeUnit.SECONDS).subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                checkFtpAccount(context, integer.intValue());
                            }
                        });
                    }
                }
            }
        });

        builder.setNegativeButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
            }
        });

        DialogManager.showDialog(context, builder.create(), true);
    }

    /**
     * Checks the email and the password separately, so both error marks can show at once. A field
     * that passes has its old error cleared. It returns true only when both pass.
     */
    private static boolean validateSugarSyncLogin(Activity activity, String name, String password, EditText emailEdit, EditText passwordEdit) {
        boolean isEmailValid = true;
        boolean isPasswordValid = false;
        if(name.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
            emailEdit.setError(activity.getString(R.string.jx));
            isEmailValid = false;
        }else{
            emailEdit.setError(null);
        }

        if(password.isEmpty()) {
            passwordEdit.setError(activity.getString(R.string.gk));
        }else{
            passwordEdit.setError(null);
            isPasswordValid=true;
        }

        return isEmailValid&&isPasswordValid;

    }

    /**
     * Validates the ShareLink form in order and reports only the first failure. An empty trimmed
     * name marks the name field. Otherwise, for a named login, an empty username shows toast ye.
     */
    private static boolean validateNameField(boolean anonymChecked, EditText usernameEdit, EditText nameEdit,Context context) {
        boolean ret = false;
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            nameEdit.setError(context.getString(R.string.la));
        } else if (!anonymChecked && usernameEdit.getText().toString().isEmpty()) {
            ToastHelper.showNoticeToast(context,R.string.ye);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Reports the outcome of applyAccount. The same integer goes through
     * FtpConnectionManager.getErrorCode, and when that gives 1 it is used as the account id for
     * the new fragment.
     */
    private static void checkFtpAccount(final Context context, int result) {
        // The loading indicator is hidden and the drawer notified first, whether the result is a
        // success or not.
        UiEvents.hideLoading();
        UiEvents.controlLeftDrawerOne(12800, result);
        if (FtpConnectionManager.getErrorCode(result) !=1) {
            // The caller runs on a background scheduler, so the error toast is posted to the main
            // thread first.
            Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Context>() {
                        @Override
                        public void call(Context context) {
                            ToastHelper.showErrorToast(context, R.string.lu);
                        }
                    });
        } else {
            // On success the account flow is finished before the account fragment is opened under
            // key 12800.
            UiEvents.finishAccount();
            UiEvents.addFragment(12800, result, R.string.iz);
        }
    }
}
