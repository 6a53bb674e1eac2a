package obbetra.filexpert.settings;

import android.app.Activity;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.ServerAddress;

/**
 * Fetches the backup MyFeSetting uploaded (a two-byte length and modified UTF-8, as writeUTF wrote
 * it) and puts back its network servers and safebox password.
 */
class DownloadCallback implements BackgroudCallbacks {
	private final Activity mActivity;
	private boolean mDone;

	DownloadCallback(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onStart(BackgroudTask task) {
	}

	@Override
	public void doWork(BackgroudTask task) {
		HttpURLConnection con = null;
		try {
			AppSettings2 settings = new AppSettings2(mActivity);
			con = (HttpURLConnection) new URL(ServerAddress.getBackupAddress(settings.getToken())).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return;
			DataInputStream in = new DataInputStream(con.getInputStream());
			JSONObject inf;
			try {
				inf = new JSONObject(in.readUTF());
			} finally {
				in.close();
			}
			NetworkServerMgr mgr = NetworkServerMgr.getInstance(mActivity);
			JSONArray servers = inf.optJSONArray("NETWORK");
			for (int i = 0; servers != null && i < servers.length(); i++) {
				JSONObject o = servers.getJSONObject(i);
				String ip = o.optString("IP");
				if (mgr.isAdded(ip))
					continue;
				String domain = o.optString("DOMAIN"), user = o.optString("USER"), password = o.optString("PASSWORD");
				String encode = o.optString("ENCODE"), alias = o.optString("ServerAlias");
				boolean any = o.optBoolean("mAny");
				int port = o.optInt("PORT");
				switch (o.optInt("TYPE")) {
				case 1:
					mgr.addFtpServer(domain, ip, any, user, password, port, encode, alias);
					break;
				case 2:
					mgr.addSftpServer(domain, ip, user, password, port, encode, alias);
					break;
				case 3:
					mgr.addFtpsServer(domain, ip, any, user, password, port, encode, alias);
					break;
				default:
					mgr.add(domain, ip, any, user, password, alias);
				}
			}
			if (inf.has("safebox_Password"))
				settings.setSafeBoxPassword(inf.getString("safebox_Password"));
			mDone = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	@Override
	public void onEnd(BackgroudTask task) {
		AppUtils.showToast(mActivity, mDone ? R.string.download_set_datas_success : R.string.download_set_datas_fail);
	}

	@Override
	public void onCancel(BackgroudTask task) {
	}
}
