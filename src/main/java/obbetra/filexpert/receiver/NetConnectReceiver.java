/*
 * On connectivity changes, and only while a download manager exists, shows a toast if mobile data
 * is connected, or restores every download task if Wi-Fi is connected. Mobile takes precedence
 * when both report connected.
 */
package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evtara.db.model.DownloadItem;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.downloader.DownLoadService;

public class NetConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Without a download manager there are no tasks to restore.
		if (DownLoadService.getDownloadManager() == null){
			return;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager .getNetworkInfo(ConnectivityManager.TYPE_MOBILE );
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI );
		if (mobNetInfo != null && mobNetInfo.isConnected() ) {

			Toast.makeText(context, R.string.a03, Toast.LENGTH_LONG).show();  
			
		}else if (wifiNetInfo != null && wifiNetInfo.isConnected() ) {

			// restoreTask is called for every item, whatever its current state.
			ArrayList<DownloadItem> taskList = (ArrayList<DownloadItem>) DownLoadService.getDownloadManager().getItems();
			for (DownloadItem task:taskList) {
				DownLoadService.getDownloadManager().restoreTask(task.getTaskId());
			}
			
		}
		
		
	}

}
