/*
 * Calls the quick-send server for the user's sent and received file lists and for deleting files,
 * passing the caller's token in a Token header. The URLs are fixed when the class loads, built
 * from UrlConfig's base URL. Results come back as parsed JSON or as a boolean, and failures give
 * null or false.
 */
package obbetra.filexpert.util2;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.common.UrlConfig;

public class ServerApi {

	private static final String BASE_URL = UrlConfig.getQuickSendUrl();
	
	private static final String SEND_LIST_URL = BASE_URL + "/list/send/0";
	
	public static final String RECEIVE_LIST_URL = BASE_URL + "/list/receive/0";
	
	public static final String DELETE_URL = BASE_URL + "/delete";
	
	public static final String DELETE_RECEIVED_URL = BASE_URL + "/delete/receivedfile";
	
	public static JSONObject fetchSentList(String token) {
		String[] headers = new String[] {"Token", token};
		// A non-2xx response is closed here, and a successful one is parsed by streamToJson. null
		// covers a network failure, an error status, and a body that is not a JSON object.
		Response response = HttpUtils.syncGet(SEND_LIST_URL, headers);
		
		JSONObject result = null;
		if (response != null && response.isSuccessful()) {
			result = HttpUtils.streamToJson(response.body().byteStream());
		} else if (response != null) {
			response.close();
		}
		return result;
	}
	
	public static JSONObject fetchReceivedList(String token) {
		String[] headers = new String[] {"Token", token};
		// Same flow as fetchSentList, against the received-list URL.
		Response response = HttpUtils.syncGet(RECEIVE_LIST_URL, headers);
		
		JSONObject result = null;
		if (response != null && response.isSuccessful()) {
			result = HttpUtils.streamToJson(response.body().byteStream());
		} else if (response != null) {
			response.close();
		}
		return result;
	}
	
	/**
	 * 删除收发文件
	 * <p>
	 * url: {@link ServerApi#DELETE_URL}或者{@link ServerApi#DELETE_RECEIVED_URL}
	 * <p>
	 * mime: application/json
	 * <p>
	 * json: {"List":[{"Fid": "xxx"}, .....]}
	 * 
	 * @param fidList
	 * @param isReceivedFile 是否为接收文件的删除操作
	 * @param token
	 * @return
	 */
	public static boolean deleteFiles(ArrayList fidList, boolean isReceivedFile, String token) {
		// isReceivedFile only picks the endpoint; both endpoints take the same body.
		String deleteUrl = isReceivedFile ? DELETE_RECEIVED_URL : DELETE_URL;
		String[] headers = new String[] {"Token", token};
		JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject fidObject;
        // For the list [a, b] this builds {"List":[{"Fid":"a"},{"Fid":"b"}]}. With an empty list
        // the loop never adds List, so the body is just {}. Every element must be a String, or the
        // cast in the loop throws.
        for(String fid : (ArrayList<String>) fidList) {
            try {
            	 fidObject = new JSONObject();
                 fidObject.put("Fid", fid);
                 jsonArray.put(fidObject);
                 jsonObject.put("List", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Sent as a PUT, not a DELETE; syncPut returns null on an IOException, and that counts as
        // failure.
        Response response = HttpUtils.syncPut(deleteUrl, headers, body);
		
		boolean result = false;
		if (response != null && response.isSuccessful()) {
			result = true;
		}
		// The response is closed whether or not it succeeded, since only its status is used.
		if (response != null) {
			response.close();
		}
		return result;
	}
}
