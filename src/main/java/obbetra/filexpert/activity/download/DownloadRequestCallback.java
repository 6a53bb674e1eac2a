package obbetra.filexpert.activity.download;

import android.app.Activity;

import com.valvolio.inappbuilling.FeIAPUtil;
import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.offline.OfflineDataProvider;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * The cloud download of the download dialog: asks the GCloud server to fetch the link into the
 * user's offline downloads, then tells the result and ends the activity.
 */
class DownloadRequestCallback implements BackgroudCallbacks {
    private final Activity context;
    private final String url;
    private boolean done;

    DownloadRequestCallback(Activity context, String url) {
        this.context = context;
        this.url = url;
    }

    public void onStart(BackgroudTask task) {
    }

    public void doWork(BackgroudTask task) {
        try {
            JSONObject taskJson = DownloadDialogActivity.buildTaskJson(context, url);
            if (taskJson != null) {
                JSONObject result = NetworkUtil.postJsonThenGetResultJson(
                        ServerAddress.getNomalServer() + OfflineDataProvider.SERVER_CREATE, null, taskJson, true);
                done = result != null && result.optInt(FeIAPUtil.FE_JSON_KEY.Status.toString()) == 200;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEnd(BackgroudTask task) {
        CommonUtils.showToast(context, done ? R.string.download_statu_start : R.string.download_failed);
        context.finish();
    }

    public void onCancel(BackgroudTask task) {
        context.finish();
    }
}
