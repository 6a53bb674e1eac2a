/*
 * Static helpers for a cloud backup service: most methods post a JSON body carrying "Token" to
 * ServerAddress.getGCloudBase() plus a folder and an action ("create", "update", "list",
 * "delete"), or to "storage" with no folder, through NetworkUtil with the shared useHttps flag. A
 * reply counts as success only when it is non-null and its "Status" is 200. A backup announces
 * itself with sendBackUpMsg and is confirmed afterwards with successBackUp or successBackUpByCopy.
 * Outcomes reach the user as toasts posted to FileLister's UI thread, so callers can run these off
 * the UI thread. download and writeIconInSdCard fetch a URL and save the bytes to a local file.
 */
package obbetra.filexpert.dataprovider.GCloud;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.GCloud.type.TypeDataProvider;
import obbetra.filexpert.notificationbar.NotificationProgress;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class GCloudNetWork {

	/**
	 * Passed to every NetworkUtil call in this class; nothing here changes it.
	 */
	private static boolean useHttps = true;
	public static final int S3 = 1;
	public static final int SNDA = 3;
	
	/**
	 * Sent as "SupportedLocations" in the create request, which for these values gives the array
	 * [1, 3].
	 */
	public static final int[] supported_upload_locations = new int[]{S3,SNDA};

	/**
	 * Opens a plain GET with a 5000 ms connect timeout and returns the live response stream, which
	 * the caller must close; writeIconInSdCard closes it.
	 */
	public static InputStream download(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		return inStream;
	}

	/**
	 * Copies the stream in 1024-byte chunks into path/fileName, overwriting any existing file, and
	 * returns that file's path.
	 */
	public static String writeIconInSdCard(InputStream inStream, String path,
			String fileName) throws Exception {
		File imgFile = new File(path, fileName);
		FileOutputStream outStream = new FileOutputStream(imgFile);
		try {
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = inStream.read(b)) != -1) {
				outStream.write(b, 0, len);
			}
		} finally {
			// The nested finally closes the output file even if closing the input stream throws.
			try {
				inStream.close();
			} finally {
				outStream.close();
			}
		}
		return imgFile.getPath();
	}

	/**
	 * Confirms a finished upload by posting Token and Id to the folder's "update" endpoint, then
	 * updates the notification and shows a toast.
	 */
	public static void successBackUp(String token, String id,
			final NotificationProgress notificationProgress,String folder, String errorFilesNames) throws JSONException {
		String url = ServerAddress.getGCloudBase()+File.separator+folder+File.separator+"update";

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Token", token);
		jsonObject.put("Id", id);
		
		JSONObject result = NetworkUtil.postJsonThenGetResultJson(url, null,
				jsonObject, useHttps);
		
		// The notification and toast are updated only once isEndFinishOrCancel reports the
		// notification as finished or cancelled.
		notificationProgress.changeProgress(0, 0);
		if (notificationProgress.isEndFinishOrCancel()) {
			final FileLister fe = FileLister.getInstance();

			if (result != null && result.optInt("Status") == 200) {
				// An empty or null errorFilesNames clears the notification. Otherwise those names
				// stay visible with the failure text, even though the toast still reports success.
				if(TextUtils.isEmpty(errorFilesNames))
					notificationProgress.cancelNotification();
				else {
					notificationProgress.changeContextTitle(errorFilesNames+" "+fe.getString(R.string.cloud_back_up_fail));
					notificationProgress.setCancel(true);
				}
								
				fe.runOnUiThread(new Runnable() {

					public void run() {
						FeUtil.showToast(fe,
								R.string.cloud_back_up_end);
					}
				});
			} else {

				notificationProgress.changeContextTitle(fe.getString(R.string.cloud_back_up_fail));
				notificationProgress.setCancel(true);
				
				fe.runOnUiThread(new Runnable() {

					public void run() {
						FeUtil.showToast(fe,
								R.string.cloud_back_up_fail);
					}
				});
			}
		}
	}
	
	/**
	 * Sends the same "update" request as successBackUp but reports the result only with a toast
	 * and never touches a notification.
	 */
	public static void successBackUpByCopy(String token, String id,
			BackgroudTask backgroudTask,String folder, String errorFilesNames) throws JSONException {
		String url = ServerAddress.getGCloudBase()+File.separator+folder+File.separator+"update";

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Token", token);
		jsonObject.put("Id", id);
		
		JSONObject result = NetworkUtil.postJsonThenGetResultJson(url, null,
				jsonObject, useHttps);
		
			final FileLister fe = FileLister.getInstance();

			if (result != null && result.optInt("Status") == 200) {
				
								
				fe.runOnUiThread(new Runnable() {

					public void run() {
						FeUtil.showToast(fe,
								R.string.cloud_back_up_end);
					}
				});
			} else {

				fe.runOnUiThread(new Runnable() {

					public void run() {
						FeUtil.showToast(fe,
								R.string.cloud_back_up_fail);
					}
				});
			}
	}

	/**
	 * Registers a new backup before upload and returns the raw reply, which may be null and whose
	 * Status is not checked here.
	 */
	public static JSONObject sendBackUpMsg(File file, String token,
			PackageInfo pageInfo, ApplicationInfo appinfo, PackageManager pm,String folder, long dataSize) throws JSONException, PackageManager.NameNotFoundException {
		String url = ServerAddress.getGCloudBase()+File.separator+folder+File.separator+"create";

		JSONObject jsonObject = new JSONObject();
		JSONArray destArray = new JSONArray();
		for(int d: supported_upload_locations) {
			destArray.put(d);
		}
		jsonObject.put("SupportedLocations", destArray);

		jsonObject.put("Token", token);
		
		jsonObject.put("Size", file.length());
		
		// With both infos null the entry is a plain file named after the file. Otherwise appinfo
		// and pageInfo are both dereferenced, so callers pass both or neither.
		if (pageInfo == null && appinfo == null) {
			jsonObject.put("Name", file.getName());
		} else {
			jsonObject.put("Name",
					pm.getApplicationLabel(appinfo)
							.toString());
			jsonObject.put("Package", appinfo.packageName);
			jsonObject.put("VersionName", pageInfo.versionName);
			jsonObject.put("VersionCode", pageInfo.versionCode);
			jsonObject.put("DataSize", dataSize);
		}

		JSONObject result = NetworkUtil.postJsonThenGetResultJson(url, null,
				jsonObject, useHttps);
	     return result;
		
	}

	/**
	 * Returns the whole reply only when Status is 200, and null otherwise.
	 */
	public static JSONObject getList(String token,String folder) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		String url = ServerAddress.getGCloudBase()+File.separator+folder+File.separator+"list";

		jsonObject.put("Token", token);
	
		JSONObject result = NetworkUtil.postJsonThenGetResultJson(url, null,
				jsonObject, useHttps);

		if (result == null || result.optInt("Status") != 200) {
			return null;
		}
	
		return result;
	}
	
	/**
	 * Deletes the given ids from the folder. On Status 200 it first drops the provider's current
	 * data and then shows the success toast.
	 */
	public static void delete(String token,ArrayList<String> data, String folder,TypeDataProvider provider) throws JSONException {
		String url = ServerAddress.getGCloudBase()+File.separator+folder+File.separator+"delete";

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Token", token);
		
		JSONArray ids = new JSONArray();
		for (String str: data) {
			ids.put(str);
		}
		jsonObject.put("Ids", ids);

		JSONObject result = NetworkUtil.postJsonThenGetResultJson(url, null,
				jsonObject, useHttps);
		
		final FileLister fe = FileLister.getInstance();
		if (result != null && result.optInt("Status") == 200) {
					
			provider.deleteCurrentData();
			
			fe.runOnUiThread(new Runnable() {

				public void run() {
					FeUtil.showToast(fe, R.string.operate_ok);
				}
			});

		} else {

			fe.runOnUiThread(new Runnable() {

				public void run() {
					FeUtil.showToast(fe,
							R.string.operate_failed);
				}
			});
		}
	}

	/**
	 * Asks for storage usage and returns null for a missing reply or any Status other than 200.
	 */
	public static JSONObject storage(String token) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Token", token);
		String url = ServerAddress.getGCloudBase()+File.separator+"storage";

		JSONObject result = NetworkUtil.postJsonThenGetResultJson(url, null,
				jsonObject, useHttps);
		if (result == null) {
			return null;
		} else if (result.optInt("Status") != 200) {
			return null;
		}
		return result;
	}

}
