/*
 * Holds intent action, extra and response key names for push messages, and forwards a push-service
 * registration response to the app's own server. sendMsgToServer works on a new thread: it pulls
 * the channel and user ids out of the response JSON and posts them together with the device
 * language and id.
 */
package obbetra.filexpert.baidupush;

import android.content.Context;

import org.json.JSONObject;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.statistics.FeInfo;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class BaiduPushUtils {


	protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
	public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
	protected static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_MESSAGE = "message";

	public static final String API_KEY = "YOUR_BAIDU_API_KEY";
	public static final String API_KEY_HD = "YOUR_BAIDU_API_KEY_HD";

	// Response参数
	public static final String RESPONSE_METHOD = "method";
	public static final String RESPONSE_CONTENT = "content";
	public static final String RESPONSE_ERRCODE = "errcode";
	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
	public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";

	/**
	 * The argument must be JSON with a response_params object, or getJSONObject throws and the
	 * exception is only printed; a missing channel_id or user_id becomes an empty string through
	 * optString.
	 */
	public static void sendMsgToServer(final String baiduRquest) {
		new Thread() {

			@Override
			public void run() {
				try {
					JSONObject response = new JSONObject(baiduRquest);
					JSONObject response_params = response
							.getJSONObject("response_params");
					String channelid = response_params.optString("channel_id");
					String userid = response_params.optString("user_id");

					// The payload nests the device fields under Data, next to the fixed PID and
					// Type values and the code from FeInfo.
					JSONObject sendJson = new JSONObject();
					JSONObject sendBody = new JSONObject();

					Context context = FileLister.getInstance();
					FeInfo feinfo = new FeInfo(context);
					sendBody.put("Language", feinfo.language);
					sendBody.put("Name", FeUtil.getUniqueDeviceId(context));
					sendBody.put("channelid", channelid);
					sendBody.put("userid", userid);
					sendJson.put("PID", "441428047");
					sendJson.put("Data", sendBody);
					sendJson.put("Type", "baidu");
					sendJson.put("Code", feinfo.desCode);

					
					// The returned result is ignored, and network failures are caught and printed
					// in the same way as parse errors.
					NetworkUtil.sendJsonAndGetResultJson(sendJson,ServerAddress.getServiceAddress(context));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

		}.start();

	}

}
