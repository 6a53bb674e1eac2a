/*
 * Static helpers that build and show the downloader's dialogs: one takes a URL and adds a download
 * task, two confirm deleting a group or a task with an extra checkbox option, and one starts a
 * task, first asking for confirmation when off Wi-Fi under a Wi-Fi-only preference. Each dialog is
 * shown through DialogManager, and each button handler closes it with DialogManager.dismissDialog.
 * Adding and starting go through the DownloadManager from DownLoadService.getDownloadManager();
 * when that returns null, nothing is added or started.
 */
package obbetra.filexpert.view.activity.downloader;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.pelvivel.downloader.service.DownloadManager;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.NetworkUtils;
import obbetra.filexpert.util2.PathUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.dialog.CommonDialog;
import obbetra.filexpert.view.customview.manager.DialogManager;
import obbetra.filexpert.view.operation.dialog.OperationDialog;
import obbetra.filexpert.view.operation.dialog.OperationDialog2;

public class DownloadDialogs {

    /**
     * The positive button trims the typed text and checks it with isValidUrl. Invalid text puts an
     * error on the field and leaves the dialog open. Valid text adds a task and closes the dialog.
     * The task gets the current timestamp, the URL and a file name taken from the URL.
     */
    public static void showAddDownloadDialog(final Context context) {
        View view = View.inflate(context, R.layout.c2, null);
        ((TextView) view.findViewById(R.id.kj)).setText(R.string.me);
        final EditText filepath = (EditText) view.findViewById(R.id.kk);
        filepath.setHint(context.getString(R.string.k9));

        OperationDialog.Builder pathDialogBuilder = new OperationDialog.Builder(context);
        pathDialogBuilder.setView(view);
        pathDialogBuilder.setNegativeButton(R.string.c4, new OperationDialog2.ButtonClickListener() {
            @Override
            public void onClick(OperationDialog2 dialog, int which) {
                DialogManager.dismissDialog();
            }
        });

        pathDialogBuilder.setPositiveButton(R.string.mz,
                new OperationDialog2.ButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog2 dialog, int which) {
                        String filePathString = filepath.getText().toString().trim();
                        if (isValidUrl(filePathString)) {
                            // With no manager the handler returns before dismissing, so the dialog
                            // stays open and no task is added.
                            if (DownLoadService.getDownloadManager() == null) {
                                return;
                            }
                            // The first argument is only as fine as one second, so two tasks added
                            // within the same second receive an identical string.
                            DownLoadService.getDownloadManager().addTask(getCurrentTime(), filePathString, PathUtils.getFileNameFromUrl(filePathString));
                            DialogManager.dismissDialog();
                        } else {
                            filepath.setError(context.getString(R.string.k4));
                        }
                    }
                });

        DialogManager.showDialog(context, pathDialogBuilder.build());
        // Called after showDialog so the keyboard opens for the URL field of the dialog now on
        // screen.
        DialogManager.showKeyboard(filepath);
    }

    public static boolean isValidUrl(String url) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(url)) {
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Cancel only dismisses and never calls the callback. Confirm dismisses, then passes the
     * checkbox state to the callback.
     */
    public static void showDeleteGroupDialog(final Context context, final ConfirmCallback callback) {
        final View view = View.inflate(context, R.layout.b2, null);
        TextView dialogMsg = (TextView) view.findViewById(R.id.in);
        dialogMsg.setText(context.getString(R.string.cg));
        LinearLayout optionLayout = (LinearLayout) view.findViewById(R.id.io);
        optionLayout.setVisibility(View.VISIBLE);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.ip);
        TextView checkMsg = (TextView) view.findViewById(R.id.iq);
        checkMsg.setText(R.string.e9);
        // The whole option row is clickable, so tapping its label also flips the checkbox.
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(context);
        builder.setView(view).setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogManager.dismissDialog();
            }
        }).setPositiveButton(R.string.mz, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed before the callback runs. The checkbox is read
                // afterwards through the captured reference.
                DialogManager.dismissDialog();

                callback.onConfirm(checkBox.isChecked());
            }
        });
        DialogManager.showDialog(builder.build());
    }

    /**
     * Same flow and layout as showDeleteGroupDialog, with only the message text changed.
     */
    public static void showDeleteTaskDialog(final Context context, final ConfirmCallback callback) {
        final View view = View.inflate(context, R.layout.b2, null);
        TextView dialogMsg = (TextView) view.findViewById(R.id.in);
        dialogMsg.setText(context.getString(R.string.e1));
        LinearLayout optionLayout = (LinearLayout) view.findViewById(R.id.io);
        optionLayout.setVisibility(View.VISIBLE);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.ip);
        TextView checkMsg = (TextView) view.findViewById(R.id.iq);
        checkMsg.setText(R.string.e9);
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(context);
        builder.setView(view).setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogManager.dismissDialog();
            }
        }).setPositiveButton(R.string.mz, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogManager.dismissDialog();

                callback.onConfirm(checkBox.isChecked());
            }
        });
        DialogManager.showDialog(builder.build());
    }

    /**
     * Receives whether the extra option was checked. It is invoked only from a confirm button.
     */
    public interface ConfirmCallback {
        void onConfirm(boolean isChecked);
    }

    /**
     * Uses a new formatter on each call, in the pattern "yyyy-MM-dd HH:mm:ss" and the device's
     * default locale and time zone.
     */
    public static String getCurrentTime() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String format = sdf.format(d);
        return format;
    }

    /**
     * Starts the task directly, or first shows a confirmation when the device is off Wi-Fi and the
     * Wi-Fi-only preference is on.
     */
    public static void startDownloadWithWifiCheck(final Context context, final String taskId) {
        // Fetched once. The confirm handler later uses this same instance, not a fresh lookup.
        final DownloadManager downLoadService = DownLoadService.getDownloadManager();

        if (downLoadService == null) {
            return;
        }

        // The preference defaults to true when unset, so the prompt appears until the user agrees
        // to it once.
        if (!NetworkUtils.isWifiConnected(context) && PreferenceUtils.getBoolean("downloader_onlywifi", true)) {
            final CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(context);
            builder.setTitle(R.string.ur);
            builder.setMessage(R.string.xi)
                    .setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            DialogManager.dismissDialog();
                        }
                    })
                    .setPositiveButton(R.string.mz, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            DialogManager.dismissDialog();

                            // The choice is persisted, so later calls off Wi-Fi skip the prompt
                            // and start straight away. Cancelling leaves the preference set and
                            // the task unstarted.
                            PreferenceUtils.setBoolean(context, "downloader_onlywifi", false);
                            Toast.makeText(context, R.string.xe, Toast.LENGTH_LONG).show();
                            // Resumable is switched off just before starting, and only on this
                            // confirmed path. The direct start below leaves the manager's
                            // resumable setting unchanged.
                            downLoadService.setResumable(false);
                            downLoadService.startTask(taskId);
                        }
                    });

            DialogManager.showDialog(builder.build());

        } else {
            downLoadService.startTask(taskId);
        }
    }
}
