package obbetra.filexpert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import obbetra.filexpert.util2.StreamUtils;

/**
 * Asks the app's server whether a newer version exists and reports to it. The server is the
 * setting "UpdateServer" (FileExpertSettings.getUpdateServer), by default this machine. A request
 * is the JSON posted as the form field "Msg"; the answer is JSON. The distribution channel comes
 * from ChannelHelper.
 */
public class FeUpdater {

	public static String DIS_CHANNEL = ChannelHelper.DEFAULT_CHANNEL;
	/** The server's clock as its last answer gave it; 0 until a server has answered. */
	public static long serverTime = 0;
	/** Whether the server hands out the pro key as a gift; only a server answer sets it. */
	public static boolean prokeyBestow = false;

	public String whatsNew;
	public boolean upFromServer;
	private String mDownloadUrl;
	private int mNewVersionCode;
	private final Context mContext;

	public FeUpdater(Context context) {
		mContext = context;
		DIS_CHANNEL = ChannelHelper.getChannel(context);
	}

	public static boolean isDisChannelMarket() {
		return "market".equals(DIS_CHANNEL);
	}

	public static boolean isDisChannelAmazon() {
		return "amazon".equals(DIS_CHANNEL);
	}

	public static boolean isDisChannelTstore() {
		return "tstore".equals(DIS_CHANNEL);
	}

	public static boolean isDisChannelGoapkandTstore() {
		return "goapk".equals(DIS_CHANNEL) || isDisChannelTstore();
	}

	public static boolean isHD() {
		return ChannelHelper.isHd();
	}

	/** 0: phone build, 1: pad (HD) build, 2: China build. */
	public static int getFeVersionFlag() {
		if (isHD()) return 1;
		if (DIS_CHANNEL.startsWith("cn") || DIS_CHANNEL.equals("wangxun")) return 2;
		return 0;
	}

	private static String server() {
		return FeApp.getSettings().getUpdateServer();
	}

	/** Posts the JSON to the app's server and gives its JSON answer. */
	public static JSONObject sendJsonAndGetResultJson(JSONObject json)
			throws ClientProtocolException, IOException, JSONException {
		HttpURLConnection c = (HttpURLConnection) new URL(server()).openConnection();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(("Msg=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() / 100 != 2) throw new ClientProtocolException("HTTP " + c.getResponseCode());
			InputStream in = c.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				answer.write(buf, 0, n);
			}
			in.close();
		} finally {
			c.disconnect();
		}
		JSONObject r = new JSONObject(answer.toString("UTF-8"));
		if (r.has("ServerTime")) {
			serverTime = r.optLong("ServerTime");
			ChannelHelper.currentTimeMillis = serverTime;
		}
		return r;
	}

	/** The version-check request: package, version code, channel and machine code. */
	public JSONObject generateCheckJson() throws JSONException {
		JSONObject all = new JSONObject();
		JSONObject data = new JSONObject();
		all.put("Type", "CheckUpdate");
		all.put("Code", StreamUtils.getMachineCode(mContext));
		all.put("Data", data);
		data.put("Package", mContext.getPackageName());
		data.put("VersionCode", currentVersionCode());
		data.put("Channel", DIS_CHANNEL);
		return all;
	}

	/** What a user typed for a market activity, as the report sent to the server. */
	public JSONObject generateReportJson(int activityId, String input) throws JSONException {
		JSONObject all = new JSONObject();
		JSONObject data = new JSONObject();
		all.put("Type", "MarketActivity");
		all.put("Code", StreamUtils.getMachineCode(mContext));
		all.put("Data", data);
		data.put("ActivityId", activityId);
		data.put("Input", input);
		data.put("Channel", DIS_CHANNEL);
		return all;
	}

	private int currentVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Asks the server; on an answer with a higher VersionCode, whatsNew, the download URL and
	 * upFromServer are set.
	 *
	 * @return whether a newer version exists
	 */
	public boolean checkUpdate() {
		try {
			JSONObject r = sendJsonAndGetResultJson(generateCheckJson());
			mNewVersionCode = r.optInt("VersionCode", 0);
			if (mNewVersionCode > currentVersionCode()) {
				whatsNew = r.optString("WhatsNew", null);
				mDownloadUrl = r.optString("Url", null);
				upFromServer = true;
				return true;
			}
		} catch (Exception e) {
			// no server reached: nothing new
		}
		upFromServer = false;
		return false;
	}

	public void checkUpdateInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkUpdate();
			}
		}, "FeUpdater").start();
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	/** Remembers that the user was told of this version, so it is not offered again. */
	public void recordMsg() {
		FeApp.getSettings().setLastNotifiedVersion(mNewVersionCode);
	}

	/** Opens the new version's download: from the server's URL, else the app's market page. */
	public static void updateFE(Activity activity, String url, boolean silent, boolean fromServer) {
		Uri uri = fromServer && url != null ? Uri.parse(url)
				: Uri.parse("market://details?id=" + activity.getPackageName());
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			// no app opens it
		}
	}

	/** The update server when no setting names one: this machine. */
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8866/";
}
