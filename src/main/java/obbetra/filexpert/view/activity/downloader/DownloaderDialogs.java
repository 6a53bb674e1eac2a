/*
 * Static dialog helpers for the downloader: entering a new download URL, starting a task with a
 * confirmation when the wifi-only preference applies, and two delete confirmations that report a
 * checkbox choice through ConfirmCallback. Each dialog here is shown through DialogManager and
 * closed with DialogManager.dismissCurrent. Download actions use the DownloadManager from
 * DownLoadService and stop early when it is null.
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

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;
import com.download.task.DownloadManager;

public class DownloaderDialogs {

    /**
     * Implemented by DownloadListAdapter's delete handlers; deleteFile is the checkbox state at
     * the moment the positive button is pressed.
     */
    public interface ConfirmCallback{
        void onConfirmed(boolean deleteFile);
    }

    /**
     * 取得当前时间
     */
    public static String currentTime() {
        // A new SimpleDateFormat with the pattern yyyy-MM-dd HH:mm:ss in the default locale is
        // built on each call; showNewTaskDialog passes the result as the first argument to
        // createAndAddTask.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return sdf.format(d);
    }


    /**
     * 显示输入新的资源
     */
    public static void showNewTaskDialog(final Context context){
        // The URL field is read only when the positive button is pressed, not as the user types.
        View view=View.inflate(context, R.layout.c4,null);
        TextView title=(TextView)view.findViewById(R.id.ko);
        title.setText(R.string.n8);
        final EditText urlEdit=(EditText)view.findViewById(R.id.kp);
        urlEdit.setHint(context.getString(R.string.l2));
        DialogView.Builder builder=new DialogView.Builder(context);
        builder.setCustomView(view);
        builder.setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                // The neutral button just closes the dialog without adding anything.
                DialogManager.dismissCurrent();
            }
        });

        builder.setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                // Input is trimmed first, so leading or trailing spaces do not fail validation.
                String url=urlEdit.getText().toString().trim();
                boolean isUrl=isValidUrl(url);
                if(isUrl){

                    DownloadManager manager=DownLoadService.getDownloadManager();
                    // With no manager, the handler returns before dismissing, so the dialog stays
                    // open and nothing is added.
                    if(manager==null){
                        return;
                    }
                    // The file name is derived from the URL by FileUtils, and the dialog closes
                    // only after the task has been handed to the manager.
                    manager.createAndAddTask(currentTime(), url, FileUtils.getFileNameFromUrl(url));
                    DialogManager.dismissCurrent();
                }
                else{
                    // Invalid input keeps the dialog open and shows the error on the field itself.
                    urlEdit.setError(context.getString(R.string.kx));
                }

            }
        });
        DialogManager.showDialog(context,builder.create());
        // Focus is requested after the dialog is shown so the field is ready for typing.
        DialogManager.focusEditText(urlEdit);
    }

    /**
     *  确认/开始下载，提示非wifi下下载
     */
    public static void startOrConfirmDownload(final Context context,final String taskId){
        // Returns silently if the service has no manager, so neither the confirmation nor the
        // restore happens.
        final DownloadManager manager=DownLoadService.getDownloadManager();
        if(manager==null){
            return;
        }

        // 如果非WIFI并且勾选了仅在WIFI网络下载，先提示确认
        boolean isTethered = HttpUtils.isTethered(context);
        // Confirmation is needed only when isTethered returns false and the wifi-only preference
        // is on; that preference counts as true when it has never been stored.
        if (!isTethered && PreferenceUtils.getBoolean2("downloader_onlywifi", true)) {
            CustomDialog.Builder builder=new CustomDialog.Builder(context);
            builder.setTitle(R.string.xc);
            builder.setMessage(R.string.a04)
                    .setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogManager.dismissCurrent();
                        }
                    })
                    .setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogManager.dismissCurrent();
                            // Confirming turns the wifi-only preference off, so later calls skip
                            // the dialog and go straight to restoreTask. Network retry is disabled
                            // on the manager before the task is restored.
                            PreferenceUtils.putBoolean3(context, "downloader_onlywifi",false);
                            Toast.makeText(context, R.string.a02, Toast.LENGTH_LONG).show();
                            //开始这个任务
                            manager.setRetryOnNetwork(false);
                            manager.restoreTask(taskId);

                        }
                    });
            DialogManager.showDialog(builder.create());
        }
        else {
            // No confirmation needed: the task is resumed directly by its id.
            manager.restoreTask(taskId);
        }
    }



    /**
     * 显示选择是否删除文件的对话框
     * @param context
     * @param callback
     */
    public static void showDeleteConfirm(Context context,final ConfirmCallback callback){
        // showDeleteConfirm and showClearConfirm build the same layout, checkbox and buttons and
        // differ only in the message string.
        View view=View.inflate(context, R.layout.b4, null);
        TextView messageView=(TextView)view.findViewById(R.id.is);
        messageView.setText(context.getString(R.string.ci));
        final LinearLayout optionLayout= (LinearLayout) view.findViewById(R.id.it);
        optionLayout.setVisibility(View.VISIBLE);
        final CheckBox checkBox= (CheckBox) view.findViewById(R.id.iu);
        final TextView optionText= (TextView) view.findViewById(R.id.iv);
        optionText.setText(R.string.ej);
        // Tapping anywhere on the option row flips the checkbox, not only the box itself.
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        CustomDialog.Builder builder=new CustomDialog.Builder(context);
        builder.setCustomView(view)
                .setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissCurrent();
                    }
                })
                .setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissCurrent();
                        // The dialog is dismissed before the callback runs, and the checkbox is
                        // read at click time; the neutral button never calls the callback.
                        callback.onConfirmed(checkBox.isChecked());
                    }
                });

        DialogManager.showDialog(builder.create());
    }


    public static boolean isValidUrl(String url){
        // Null and empty input both return false.
        if(TextUtils.isEmpty(url)){
            return false;
        }

        String ul=url.toLowerCase();
        if(ul.startsWith("http://")||ul.startsWith("https://")){
            return true;
        }
        else{
            return false;
        }
    }



    /**
     * DownloadListAdapter uses this for single-row deletes; its group clear-all action uses
     * showDeleteConfirm instead.
     */
    public static void showClearConfirm(Context context,final ConfirmCallback callback){
        View view=View.inflate(context, R.layout.b4, null);
        TextView messageView=(TextView)view.findViewById(R.id.is);
        messageView.setText(context.getString(R.string.eb));
        final LinearLayout optionLayout= (LinearLayout) view.findViewById(R.id.it);
        optionLayout.setVisibility(View.VISIBLE);
        final CheckBox checkBox= (CheckBox) view.findViewById(R.id.iu);
        final TextView optionText= (TextView) view.findViewById(R.id.iv);
        optionText.setText(R.string.ej);
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        CustomDialog.Builder builder=new CustomDialog.Builder(context);
        builder.setCustomView(view)
                .setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissCurrent();
                    }
                })
                .setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissCurrent();
                        callback.onConfirmed(checkBox.isChecked());
                    }
                });

        DialogManager.showDialog(builder.create());
    }



}
