/*
 * A dialog-only activity that takes a URL from the intent data and asks whether to download it
 * locally or to the cloud. The single-choice list starts on item 0, which equals localMode, and
 * downloadMode holds the mode; the choice listener is given this activity. With local mode, the
 * positive button queues a DownloadMain using the saved thread count. With cloud mode it starts a
 * background request if a token and user name are stored, and otherwise shows a login prompt.
 * buildTaskJson probes the URL for its length and assembles the cloud task fields.
 */
package obbetra.filexpert.activity.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;

import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.valvolio.java.BackgroudTask.BackgroudTask;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.login.LoginSelectionActivity;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.settings.SettingsStore;

public class DownloadDialogActivity extends AppCompatActivity implements
        DialogInterface.OnClickListener {
    private FeDialog.Builder dialogBuilder;
    public FeDialog dialog;
    private String downloadUrl;

    /**
     * downloadMode is compared against these two values. Item 0 of the choice list is the one
     * checked at start, and it matches localMode.
     */
    private final int localMode = 0;
    private final int cloudMode = 1;

    int downloadMode = localMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, so the feature is set before any content is added to
        // the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        if (getIntent() == null) {
            this.finish();
        }
        downloadUrl = getIntent().getDataString();
        // A null or empty data string closes the activity without showing any dialog.
        if (TextUtils.isEmpty(downloadUrl)) {
            this.finish();
            return;
        }

        dialogBuilder = new FeDialog.Builder(this);
        dialogBuilder.setTitle(R.string.download);
        dialogBuilder.setSingleChoiceItems(R.array.download_array, 0, new DownloadModeListener(this));
        dialogBuilder.setPositiveButton(R.string.okey, this);
        dialogBuilder.setNegativeButton(R.string.cancel, this);

        dialog = dialogBuilder.create();
        dialog.setOnKeyListener(new DownloadKeyListener(this));
        // Touching outside does nothing, so only the buttons or the key listener can close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The cancel button skips every branch and goes straight to finish().
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (downloadMode == cloudMode) {
                String cloudToken = SettingsStore.getInstance().getString("feToken", "");
                String cloudUserName = SettingsStore.getInstance().getString("feUsername", "");

                // Both values default to empty, so a missing token or user name leads to the
                // prompt. The return skips finish(), which keeps the activity alive under the
                // prompt.
                if (TextUtils.isEmpty(cloudToken) || TextUtils.isEmpty(cloudUserName)) {
                    showLoginPrompt(this);
                    return;
                }
                startDownloadTask(this, downloadUrl);
            } else if (downloadMode == localMode) {
                // Uses the saved thread count, 3 if unset. The file name is left null here for the
                // service to resolve.
                int maxThreads = SettingsStore.getInstance().getInt("downloadThreadNums", 3);
                DownloadMain downloadTask = new DownloadMain(null, downloadUrl);
                downloadTask.setThreadCount(maxThreads);
                DownloadUtils.startDownload(this, downloadTask);
            }
        }
        // Reached after a local enqueue, a cloud start or cancel, so the activity closes once it
        // has handed off the work.
        this.finish();
    }

    private void showLoginPrompt(final Activity context) {
        FeDialog.Builder loginTipDlgBuilder = new FeDialog.Builder(context);
        loginTipDlgBuilder.setTitle(R.string.download);
        loginTipDlgBuilder.setMessage(R.string.download_off_login_tip);
        loginTipDlgBuilder.setPositiveButton(R.string.login, new LoginClickListener(this, context));
        loginTipDlgBuilder.setNegativeButton(R.string.cancel, new LoginCancelListener(this, context));
        loginTipDlgBuilder.setOnDismissListener(new LoginDismissListener(this, context));
        loginTipDlgBuilder.show();
    }

    /**
     * Starts login selection, then closes the given activity unless it is already finishing.
     */
    void openLoginSelection(Activity context) {
        Intent loginIntent = new Intent(context, LoginSelectionActivity.class);
        startActivity(loginIntent);
        if (!context.isFinishing()) {
            context.finish();
        }
    }

    /**
     * The callback gets the activity and the URL, and the BackgroudTask is started with the
     * activity as its context.
     */
    public static void startDownloadTask(Activity context, final String downStreamUrl) {
        new BackgroudTask(new DownloadRequestCallback(context, downStreamUrl), false).start(context);
    }

    static JSONObject buildTaskJson(Context context, String downloadUrl) throws JSONException {
        String fileName = "";
        if (downloadUrl.contains(".")) {
            if (downloadUrl.contains("?")) {
                fileName = downloadUrl.substring(
                        downloadUrl.lastIndexOf("/", downloadUrl.indexOf("?")) + 1,
                        downloadUrl.indexOf("?"));
            } else {
                fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,
                        downloadUrl.length());
            }
        }

        // getContentLength returns -1 when the server reports no length, so Size can be -1 as well
        // as 0 or positive.
        int fileSize = 0;
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting gives up after 5 seconds, and that timeout surfaces as an IOException.
            connection.setConnectTimeout(5000);
            connection.connect();
            fileSize = connection.getContentLength();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL or a network failure returns null instead of a partial JSON object,
            // so callers must check for null.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnects only if openConnection succeeded; for a malformed URL there is nothing
            // to close.
            if (connection != null) {
                connection.disconnect();
            }
        }

        JSONObject taskJson = new JSONObject();
        // The token is empty if none is stored.
        taskJson.put("Token", SettingsStore.getInstance().getString("feToken", ""));
        taskJson.put("Name", fileName);
        taskJson.put("Url", downloadUrl);
        taskJson.put("Size", fileSize);

        return taskJson;
    }
}
