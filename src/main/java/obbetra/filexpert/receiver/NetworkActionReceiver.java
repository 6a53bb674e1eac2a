package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.download.DownloadUtils;
import obbetra.filexpert.activity.ftpserver.FtpServerActivity;
import obbetra.filexpert.helper.ActivityHelper;
import obbetra.filexpertcore.utils.CommonUtils;

public class NetworkActionReceiver extends BroadcastReceiver {

    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private static int lastNetworkState = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            //开机自启
        } else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (lastNetworkState != 2) {
                        lastNetworkState = 2;
                        handleMobileConnected(context);
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (lastNetworkState != 1) {
                        lastNetworkState = 1;
                        handleWifiConnected(context);
                    }
                }
            } else {
                if (lastNetworkState != 0) {
                    lastNetworkState = 0;
                    handleDisconnected(context);
                }
            }
        }
    }

    private void handleMobileConnected(Context context){
        // Start all pending remote jobs.
        if (DownloadUtils.hasPendingDownload(context)) {
            DownloadUtils.resumeDownloads(context);
        }
        refreshFtpServer();
    }

    private void handleWifiConnected(Context context){
        // Start all pending remote jobs.
        if (DownloadUtils.hasPendingDownload(context)) {
            DownloadUtils.resumeDownloads(context);
        }
        refreshFtpServer();
    }

    private void handleDisconnected(Context context){
        // Pause all remote jobs on going.
        DownloadUtils.pauseDownloads(context);

        ActivityHelper.finishAll(context);

        // Toast the tip of network
        CommonUtils.showToast(context, R.string.network_stop_server_tip);
        refreshFtpServer();
    }

    private void refreshFtpServer() {
        if (FtpServerActivity.getInstance() != null
                && !FtpServerActivity.getInstance().isFinishing()) {
            FtpServerActivity.getInstance().refreshStatus();
        }
    }
}
