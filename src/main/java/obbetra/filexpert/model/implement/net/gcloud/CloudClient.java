package obbetra.filexpert.model.implement.net.gcloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpertcore.utils.http.ApiUrls;

/**
 * Client of the app's own cloud (storage, backup, offline download). The account calls (log-in,
 * sign-up, token check, quota, sign-out) post JSON to the account server that ApiUrls.getAccountsUrl
 * names. The storage calls post the session's Token to that server's CATEGORY/create, list, update
 * and delete (the paths the lister's GCloudNetWork uses); a created file's bytes are put to the
 * UploadUrl its answer names, and stored files are read from their Url. The session state (token,
 * storage type), the status parsing and the category rules are the client's own.
 */
public class CloudClient {

	private static String token;

	private static int storageType;

	public static String getToken() {
		return token;
	}

	public static void setToken(String value) {
		token = value;
	}

	public static int getStorageType() {
		return storageType;
	}

	public static void setStorageType(int type) {
		storageType = type;
	}

	/**
	 * 0 for a response with Status 200; the code of its named error (CloudConstants' error codes)
	 * otherwise, "Error_Other" when it names none, and 5 when there is no response at all.
	 */
	public static int parseStatusCode(JSONObject response) {
		if (response == null) {
			return 5;
		}
		if (response.optInt("Status") == 200) {
			return 0;
		}
		Object code = CloudConstants.getErrorCodes().get(response.optString("Error"));
		return code != null ? (Integer) code : (Integer) CloudConstants.getErrorCodes().get("Error_Other");
	}

	/** The category (one of CloudConstants' categories) a file is stored under, by its name. */
	public static String getCategoryByMime(String name) {
		String ext = FileUtils.getExtension(name).toLowerCase(Locale.US);
		if (ext.equals("apk")) {
			return "App";
		}
		if (FileUtils.isImageType(name)) {
			return "Pic";
		}
		if (FileUtils.isAudioType(name)) {
			return "Audio";
		}
		if (FileUtils.isVideoType(name)) {
			return "Video";
		}
		if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("gz") || ext.equals("tar")) {
			return "Zip";
		}
		return "Doc";
	}

	/** Posts the JSON to the account server's path; its JSON answer, or null when none came. */
	private static JSONObject postAccount(String path, JSONObject body) {
		Response response = HttpUtils.syncPost(ApiUrls.getAccountsUrl() + path, null,
				RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
		if (response == null) {
			return null;
		}
		try {
			return HttpUtils.streamToJson(response.body().byteStream());
		} finally {
			response.close();
		}
	}

	/**
	 * Signs in (url "valvolio"), signs up (url "NewUser") or signs in through another platform
	 * (url the platform's name, account its user id); the answer carries the session's Token.
	 */
	public static JSONObject login(Context context, String account, String password, String type, String mode,
			String url) {
		try {
			JSONObject body = new JSONObject();
			body.put("Account", account);
			body.put("Password", password);
			body.put("Alias", type);
			body.put("Phone", mode);
			body.put("Type", url);
			return postAccount("/login", body);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject verifyToken(String token) {
		return postToken("/verify", token);
	}

	private static JSONObject postToken(String path, String token) {
		try {
			return postAccount(path, new JSONObject().put("Token", token));
		} catch (JSONException e) {
			return null;
		}
	}

	public static Object verifyPhoneCode(String account, String code) {
		return null;
	}

	public static JSONObject getUserInfo(String token) {
		return postToken("/userinfo", token);
	}

	public static boolean signOut(String token) {
		return parseStatusCode(postToken("/signout", token)) == 0;
	}

	/** Posts the session's Token with the body's fields to the storage call CATEGORY/ACTION. */
	private static JSONObject postStorage(String category, String action, JSONObject body) {
		return postStorage(token, category, action, body);
	}

	/** Posts an account's token with the body's fields to the storage call CATEGORY/ACTION. */
	public static JSONObject postStorage(String accountToken, String category, String action, JSONObject body) {
		try {
			return postAccount("/" + category + "/" + action, body.put("Token", accountToken));
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject listFiles(String category) {
		return postStorage(category, "list", new JSONObject());
	}

	public static JSONObject getTaskInfo(String fileId) {
		try {
			return postStorage("Download", "info", new JSONObject().put("Id", fileId));
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject createFile(String category, String name, long size, PackageInfo packageInfo,
			ApplicationInfo applicationInfo, long modified) {
		try {
			JSONObject body = new JSONObject().put("Name", name).put("Size", size);
			if (packageInfo != null && applicationInfo != null) {
				body.put("Package", applicationInfo.packageName).put("VersionName", packageInfo.versionName)
						.put("VersionCode", packageInfo.versionCode);
			}
			return postStorage(category, "create", body);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Puts the file's bytes to the UploadUrl of the create answer, reporting the running total to
	 * the listener; the created file's Id once stored, null otherwise.
	 */
	public static String uploadFile(Context context, JSONObject created, String category,
			ApplicationInfo applicationInfo, final FileInfo file, String thumbnail, final ProgressListener listener) {
		RequestBody body = new RequestBody() {
			@Override
			public MediaType contentType() {
				return MediaType.parse("application/octet-stream");
			}

			@Override
			public long contentLength() {
				return file.getSize2();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				InputStream in = file.openInputStream();
				try {
					byte[] buf = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						sink.write(buf, 0, n);
						done += n;
						if (listener != null) {
							listener.onBytes(done);
						}
					}
				} finally {
					in.close();
				}
			}
		};
		Response response = HttpUtils.syncPut(created.optString("UploadUrl"), new String[] {"Token", token}, body);
		if (response == null) {
			return null;
		}
		response.close();
		return response.isSuccessful() ? created.optString("Id") : null;
	}

	public static JSONObject updateFile(String fileId, String category) {
		try {
			return postStorage(category, "update", new JSONObject().put("Id", fileId));
		} catch (JSONException e) {
			return null;
		}
	}

	public static boolean deleteFiles(String category, ArrayList fileIds) {
		try {
			return parseStatusCode(postStorage(category, "delete", new JSONObject().put("Ids", new JSONArray(fileIds)))) == 0;
		} catch (JSONException e) {
			return false;
		}
	}

	/** The stream of the stored file at the url; null when there is none or it can't be read. */
	public static InputStream openDownloadStream(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Response response = HttpUtils.syncGet(url, null);
		if (response == null || !response.isSuccessful()) {
			if (response != null) {
				response.close();
			}
			return null;
		}
		return response.body().byteStream();
	}
}
