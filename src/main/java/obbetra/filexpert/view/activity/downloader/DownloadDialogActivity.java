/*
 * Started with a download URL as intent data, this activity shows a chooser dialog. Option 0
 * starts DownLoadService and hands the URL to DownloaderActivity for a download on the device. Any
 * other option sends it to a cloud download service. The cloud path needs a cached FolderMapping
 * holding a token. Without one, a login prompt is shown, and the result of the login screen
 * (request code 1) calls startDownload. startDownload probes the URL for its name and size on a
 * new thread, PUTs a JSON request to the download-create API, and turns the returned status into a
 * toast before finishing.
 */
package obbetra.filexpert.view.activity.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.operation.ToastHelper;

public class DownloadDialogActivity extends Activity {
    /**
     * These codes are sent unchanged as the SupportStorages array in every cloud request.
     */
    public static final int[] supportStorages = {1, 4};
    private DownloadDialogActivity hostActivity;
    private AlertDialog dialog = null;
    /**
     * -1 means no list item was picked yet. The dismiss listener uses it to decide whether to
     * close the activity.
     */
    private int selectedOption = -1;
    private String downloadUrl;

    /**
     * -1 means the login prompt was cancelled or dismissed, and 0 means the login screen was
     * launched.
     */
    private int loginResult = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        try {
            downloadUrl = getIntent().getDataString();
            // finish only schedules the close. The method carries on, so isValidUrl below still
            // runs with this value.
            if (TextUtils.isEmpty(downloadUrl)) {
                finish();
            }
            if (DownloaderDialogs.isValidUrl(downloadUrl)) {
                selectedOption = -1;
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.f8)
                        .setItems(R.array.i,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Picking a list item also dismisses the dialog. Setting
                                        // this first stops the dismiss listener from finishing the
                                        // activity while the cloud path still shows a login prompt
                                        // or waits for the network result.
                                        selectedOption = which;
                                        if (!HttpUtils.isNetworkConnected(DownloadDialogActivity.this)) { // 无网络
                                            Toast.makeText(DownloadDialogActivity.this, getString(R.string.n5), Toast.LENGTH_LONG).show();
                                            finish();
                                        } else if (which == 0) {
                                            // 客户端任务列表
                                            StatsReporter.reportOpen(hostActivity, 423);
                                            // The service is started so that it creates the shared
                                            // DownloadManager that DownloaderActivity adds the
                                            // task to.
                                            startService(new Intent(hostActivity, DownLoadService.class));
                                            Intent intent = new Intent(hostActivity, DownloaderActivity.class);
                                            intent.setData(Uri.parse(downloadUrl));
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // cloud 任务列表
                                            StatsReporter.reportOpen(hostActivity, 424);
                                            FolderMapping mapping = (FolderMapping) DaoManager.getCacheDao().queryBuilder().unique();
                                            if (mapping == null) {
                                                showLoginDialog();
                                            } else {
                                                startDownload();
                                            }
                                        }
                                    }

                                });

                // A new dialog is built only when none is currently showing.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing via back or outside touch without choosing an item closes
                            // this transparent host activity.
                            if (selectedOption == -1) {
                                hostActivity.finish();
                            }
                        }
                    });
                    dialog.show();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the intent or building the dialog closes the activity
            // instead of leaving it empty.
            finish();
        }
    }

    private void startDownload() {
        // The mapping is read again because after a login it may now exist. If it is still
        // missing, for example after a cancelled login, nothing is shown and the activity is not
        // finished here.
        FolderMapping mapping = (FolderMapping) DaoManager.getCacheDao().queryBuilder().unique();
        if (mapping != null) {
            final String token = mapping.getToken();
            // just(0) only triggers the chain. The blocking HTTP work runs on a new thread, and
            // the status is handled back on the main thread.
            Observable.just(0).observeOn(Schedulers.newThread())
                    .map(new Func1<Integer, Integer>() {
                        @Override
                        public Integer call(Integer integer) {
                            return requestDownloadStatus(downloadUrl, token);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer status) {
                            int resId;
                            // Statuses 200, 403 and 400 each have their own message. Anything
                            // else, including -1 from a local failure and 0 when the reply has no
                            // Status, gets the generic message.
                            switch (status) {
                                case 200:
                                    resId = R.string.f9;
                                    break;
                                case 403:
                                    resId = R.string.lv;
                                    break;
                                case 400:
                                    resId = R.string.pk;
                                    break;
                                default:
                                    resId = R.string.r_;
                                    break;
                            }
                            ToastHelper.showSuccessToast(hostActivity, resId);
                            hostActivity.finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            ToastHelper.showSuccessToast(hostActivity, R.string.r_);
                            hostActivity.finish();
                        }
                    });
        }
    }


    private int requestDownloadStatus(String url, String token) {
        // The status stays -1 when the request body cannot be built, when there is no response, or
        // when any exception occurs.
        int status = -1;
        String api = UrlConfig.getDownloadCreateUrl();
        try {
            JSONObject jsonObject = buildRequestBody(url, token);
            if (jsonObject != null) {
                // This is a blocking PUT, so it must stay off the main thread. It is only reached
                // from the newThread step in startDownload.
                Response response = HttpUtils.syncPut(api, null, RequestBody.create(jsonMediaType, jsonObject.toString()));

                if (response != null) {
                    JSONObject resultObj = HttpUtils.streamToJson(response.body().byteStream());
                    // optInt returns 0 when the reply has no "Status" field.
                    status = resultObj.optInt("Status");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private JSONObject buildRequestBody(String url, String token) throws JSONException {
        String name = "";
        if (url.contains(".")) {
            if (url.contains("?")) {
                name = url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?"));
            } else {
                name = url.substring(url.lastIndexOf("/") + 1, url.length());
            }
        }
        HttpURLConnection conn = null;
        int size = 0;
        try {
            // The connection is opened only to read Content-Length, which is -1 when the server
            // does not send it, so Size can be -1. Only a 5-second connect timeout is set. A
            // malformed URL or an I/O error returns null, which the caller turns into status -1.
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setConnectTimeout(5000);
            conn.connect();
            size = conn.getContentLength();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on the error paths as well.
                conn.disconnect();
            }
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Token", token);
        jsonObject.put("Name", name);
        jsonObject.put("Url", url);
        jsonObject.put("Size", size);

        JSONArray jsonArray = new JSONArray();

        for (int storage : supportStorages) {
            jsonArray.put(storage);
        }
        jsonObject.put("SupportStorages", jsonArray);
        return jsonObject;
    }

    private void showLoginDialog() {
        // This is reset so that back, outside touch or the negative button all leave -1 and let
        // the dismiss listener finish the activity.
        loginResult = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.f8);
        builder.setMessage(getString(R.string.fc));
        dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.jt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Set before the login screen opens, so the dismiss that follows this
                        // button click keeps the activity alive to receive the result.
                        loginResult = 0;
                        // Request code 1 is the one handled in onActivityResult.
                        startActivityForResult(NewLoginActivity.createGcloudIntent(hostActivity), 1);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.c5),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loginResult = -1;
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (loginResult == -1) {
                    dialog.cancel();
                    hostActivity.finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. startDownload runs after any return from login and itself
        // skips the request if there is still no mapping.
        switch (requestCode) {
            case 1: // 登录
                startDownload();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            // A dialog still showing is cancelled so it does not outlive its activity.
            dialog.cancel();
        }
    }
}
