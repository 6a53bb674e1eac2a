package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evtara.db.model.a_2;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.downloader.DownLoadService;

public class NetConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (DownLoadService.getDownloadManager() == null){
			return;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager .getNetworkInfo(ConnectivityManager.TYPE_MOBILE );
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI );
		if (mobNetInfo != null && mobNetInfo.isConnected() ) {

			Toast.makeText(context, R.string.a03, Toast.LENGTH_LONG).show();  
			
		}else if (wifiNetInfo != null && wifiNetInfo.isConnected() ) {

			ArrayList<a_2> taskList = (ArrayList<a_2>) DownLoadService.getDownloadManager().getItems();
			for (a_2 task:taskList) {
				DownLoadService.getDownloadManager().resume(task.b());
			}
			
		}
		
		
	}

}
