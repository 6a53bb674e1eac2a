/*
 * Talks to the Box v2 REST API over OkHttp and HttpUtils for token exchange, listing, folder
 * creation, copy, rename, delete, upload, download and thumbnails. Access tokens live in the
 * static accountTokens map keyed by account id and filled by putAccount; calls that take only an
 * accountId read the token from there, while getCurrentUser and createFolder take a raw token.
 * Only listFolderItems refreshes on a 401: it goes through requestToken, writes the new tokens to
 * the database and the shared map, retries once and records the outcome in statusCodes. Request
 * helpers return the raw Response, and wrappers turn it into parsed JSON, a boolean or null.
 */
package obbetra.filexpert.model.implement.net.box;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.BoxAccount;
import obbetra.filexpert.orm.dao.BoxFile;
import obbetra.filexpert.orm.dao.base.BoxAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;

public class BoxApi {
	/** Where the Box REST API answers; runs and tests point it at a server on this machine. */
	public static String API_URL = "https://api.box.com";
	/** Where Box takes uploads; runs and tests point it at a server on this machine. */
	public static String UPLOAD_URL = "https://upload.box.com/api";
	/**
	 * Content type for the JSON bodies sent by createFolder, requestCopy and requestUpdate.
	 */
	public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8"); 
// account id -> DropboxToken
private static android.support.v4.util.ArrayMap accountTokens = new android.support.v4.util.ArrayMap();
// account id -> last listing result (1: success, 9: error)
private static SparseIntArray statusCodes = new SparseIntArray();
public static String buildAuthorizeUrl(String responseType, String redirectUri) {
   return "https://account.box.com/api/oauth2/authorize?response_type="
    		+ responseType + "";
}

	/**
	 * Builds the URL only, with no request; fileId "42" gives API_URL + "/2.0/files/42/content",
	 * the same path downloadFile fetches.
	 */
	public static String getDownloadUrl(String fileId) {
		StringBuilder sb = new StringBuilder();
		sb.append(API_URL + "/2.0/files/").append(fileId).append("/").append("content");
		return sb.toString();
	}
/**
 * Uses the token passed in rather than the account map, so it works before putAccount; returns
 * null when there is no response or a non-2xx status.
 */
public static JSONObject getCurrentUser(String token) {
    String accessToken = token;
        Response rsp = HttpUtils.syncGet(API_URL + "/2.0/users/me", 
        		new String[] {"Authorization", "Bearer " + accessToken});
        if (rsp == null || !rsp.isSuccessful()){
            return null;
        }
        return HttpUtils.streamToJson(rsp.body().byteStream());
    }

	// returns 1 on success, 2 on failure
	public static int uploadFile(final String type, final InputStream stream, final ProgressListener listener, BoxFile file, String filePath, int accountId, String fileName, String folderId) {
		MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
		OkHttpClient client = new OkHttpClient();
		
		// The attributes tell Box the new file's name and target folder; fileName a.txt and
		// folderId 7 give {"name":"a.txt","parent":{"id":"7"}}.
		JSONObject attributes = new JSONObject();
		try {
			attributes.put("name", fileName);
			JSONObject parent = new JSONObject();
			parent.put("id", folderId);
			attributes.put("parent", parent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The multipart form carries the attributes, a file part read from filePath, and an extra
		// part streamed from stream whose content type is type.
		RequestBody requestBody = new MultipartBody.Builder()
		        .setType(MultipartBody.FORM)
		        .addFormDataPart("attributes", attributes.toString())
		        .addFormDataPart("file", "@" + fileName,
		        		RequestBody.create(
		                MEDIA_TYPE_PNG, new File(filePath)))
		        .addPart(new RequestBody() {

		            @Override
		            public MediaType contentType() {
		                return MediaType.parse(type);
		            }

		            @Override
		            public void writeTo(BufferedSink sink) throws IOException {
		            	// Copies stream in chunks of up to 20480 bytes until read returns -1,
		            	// reporting each chunk's byte count to listener; the stream is not closed
		            	// here, so the caller keeps ownership of it.
		            	int count;
						byte[] buffer = new byte[20480];

						while ((count = stream.read(buffer, 0, 20480)) != -1) {
							sink.write(buffer, 0, count);
							Log.e("RequestBody", "count="+count);
							if (listener != null)
								listener.onBytes(count);
						}

		            }
		        })
		        .build();
		// The bearer token comes from accountTokens, so putAccount must have run for accountId;
		// uploads go to UPLOAD_URL, not API_URL.
		Request request = new Request.Builder()
		        .header("Authorization", "Bearer " + ((DropboxToken) accountTokens.get(accountId)).accessToken)
		        .url(UPLOAD_URL + "/2.0/files/content")
		        .post(requestBody)
		        .build();
		Response response = null;
		try {
			// An IOException leaves response null, which the check below turns into 2.
			response = client.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null && response.isSuccessful()){
			Log.e("", "");
			JSONObject result = HttpUtils.streamToJson(response.body().byteStream());
			// Each returned entry is mapped by fillFileEntry using the parent path, parent id and
			// account of file rather than folderId, then saved through the upload DAO.
			JSONArray arr = result.optJSONArray("entries");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject entry = arr.optJSONObject(i);
				BoxFile boxFile = new BoxFile();
				fillFileEntry(entry, boxFile, FileUtils.getParentPath(file.getPath()), file.getParentId(), file.getAccountId());
				DaoManager.getUploadDao().save(boxFile);
			}
		} else {
			return 2;
		}
		return 1;

	}

/**
 * Posts {"name":folderName,"parent":{"id":parentId}} with the given token and returns the created
 * folder's JSON, or null on failure.
 */
public static JSONObject createFolder(String token, String folderName, String parentId, int accountId) {
    String[] header = {"Authorization", "Bearer " + token};
    JSONObject body = new JSONObject();
    try {
		body.put("name", folderName);
		JSONObject parent = new JSONObject();
		parent.put("id", parentId);
		body.put("parent", parent);
	} catch (JSONException e) {
		e.printStackTrace();
	}
        Response rsp = HttpUtils.syncPost(API_URL + "/2.0/folders", 
        		header, RequestBody.create(JSON_MEDIA_TYPE, body.toString()));
        if (rsp == null || !rsp.isSuccessful()){
            return null;
        }
        return HttpUtils.streamToJson(rsp.body().byteStream());
    }

	/**
	 * Picks the folders or files endpoint; isFolder false and fileId "42" give API_URL +
	 * "/2.0/files/42/copy", sent with body {"parent":{"id":toId}}.
	 */
	public static Response requestCopy(boolean isFolder, String fileId, String toId, int accountId) {
		String dest = isFolder ? API_URL + "/2.0/folders/".concat("" + fileId).concat("/copy") : API_URL + "/2.0/files/".concat("" + fileId).concat("/copy");
		
		String[] header = getAuthHeaders(accountId);
		JSONObject body = new JSONObject();
		JSONObject parent = new JSONObject();
		try {
			parent.put("id", toId);
			body.put("parent", parent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return HttpUtils.syncPost(dest, 
				header,RequestBody.create(JSON_MEDIA_TYPE, body.toString()));
	}

/**
 * Stores the token object itself; listFolderItems later overwrites its fields after a refresh, so
 * every holder of that object sees the new tokens.
 */
public static void putAccount(int accountId, DropboxToken account) {
	accountTokens.put(accountId, account);
	
}

	/**
	 * Unboxes isFolder when calling requestCopy, so a null Boolean throws NullPointerException;
	 * returns the copy's JSON, or null when the request fails.
	 */
	public static JSONObject copyItem(Boolean isFolder, String fileId, String toId,
			int accountId) {
		Response response = requestCopy(isFolder, fileId, toId, accountId);
		if (response != null && response.isSuccessful()) {
			Log.e("", "");
			JSONObject result = HttpUtils.streamToJson(response.body().byteStream());
			return result;
		} else {
			return null;
		}

	}

	/**
	 * Maps one Box entry onto item: type "folder" gives mime type "folder", and anything else gets
	 * a mime type derived from the name; path is FileUtils.toFolderPath(parentPath) followed by
	 * the name.
	 */
	public static void fillFileEntry(JSONObject entry, BoxFile item,
			String parentPath, String parentId, int accountId) {
		String serverType = entry.optString("type");
		if ("folder".equals(serverType)){
			item.setMimeType("folder");
			item.setIsFolder(true);
		} else {
			item.setMimeType(FileUtils.getMimeType(entry.optString("name")));
			item.setIsFolder(false);
		}
		String fileName = entry.optString("name");
		item.setName(fileName);
		item.setPath(FileUtils.toFolderPath(parentPath).concat(fileName));
		item.setFileId(entry.optString("id"));
		item.setLastModified(DateUtils.parseTimeOrNow(entry.optString("modified_at"), "yyyy-MM-dd'T'HH:mm:ss"));
		item.setParentId(parentId);
		item.setEtag(entry.optString("etag"));
		item.setSize(0l);
		// Long.valueOf needs size as a decimal string; an entry without it raises
		// NumberFormatException to the caller.
		item.setSize(Long.valueOf(entry.optString("size")));	
		item.setAccountId(accountId);
		
	}

	/**
	 * Lists a folder's children, asking only for size, name and content_modified_at. Each call
	 * ends by writing 1 or 9 into statusCodes for accountId, and JSON is returned only from a
	 * successful first or retried request.
	 */
	public static JSONObject listFolderItems(String parentId, Integer accountId) {
		String[] header = getAuthHeaders(accountId);
                Response rep = HttpUtils.syncGet((API_URL + "/2.0/folders/" + parentId).concat("/items?fields=size,name,content_modified_at"), header);
                if (rep == null || !rep.isSuccessful()) {
                	// on 401 refresh the token, store it and retry once
                	if (rep != null && rep.code() == 401) {
						Log.e("", "" + rep.code());
						// The refresh uses the stored refreshToken; requestToken returns null on
						// failure, which skips the retry and records 9.
						Bundle token = requestToken("refresh_token",
								((DropboxToken) accountTokens.get(accountId)).refreshToken);
						if (token != null) {
							String accessToke = token.getString("token");
							String secondToke = token.getString("refreshToken");
							// The account row is looked up by ID and both new tokens are saved
							// there, then the shared token object is updated so later
							// getAuthHeaders calls use them.
							BoxAccount account = (BoxAccount) DaoManager
									.getYandexDao()
									.queryBuilder()
									.where(BoxAccountDao.Properties.ID
											.eq(accountId)).unique();
							account.setAccessToken(accessToke);
							account.setRefreshToken(secondToke);
							DaoManager.getYandexDao().save(account);
							((DropboxToken) accountTokens.get(accountId)).accessToken = accessToke;
							((DropboxToken) accountTokens.get(accountId)).refreshToken = secondToke;
							String[] header2 = { "Authorization",
									"Bearer " + accessToke };
							// Exactly one retry, with a header built from the new access token; a
							// second failure is not refreshed again.
							Response rep2 = HttpUtils
									.syncGet(
											(API_URL + "/2.0/folders/" + parentId).concat("/items?fields=size,name,content_modified_at"), header2);
							if (rep2 != null && rep2.isSuccessful()) {
								statusCodes.put(accountId, 1);
								return HttpUtils.streamToJson(rep2.body().byteStream());
							}
						}

						statusCodes.put(accountId, 9);
					} else {
						statusCodes.put(accountId, 9);
					}
                    return null;
                }
        statusCodes.put(accountId, 1);
        return HttpUtils.streamToJson(rep.body().byteStream());
    }

	/**
	 * Returns the live map itself, so callers see later updates and any change they make affects
	 * it.
	 */
	public static SparseIntArray getStatusCodes() {
		return statusCodes;
	}

	/**
	 * Sends a PUT carrying the new name and etag in the JSON body to the folders or files path,
	 * and returns the raw Response.
	 */
	public static Response requestUpdate(String name, boolean isFolder, String fileId, String etag, int accountId) {
		String dest = "";
		if (isFolder){
			dest = API_URL + "/2.0/folders/" + fileId;
		} else {
			dest = API_URL + "/2.0/files/" + fileId;
		}
		
		String[] header = getAuthHeaders(accountId);
		
		JSONObject body = new JSONObject();
		try {
			body.put("If-Match", etag);
			body.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return HttpUtils.syncPut(dest, 
				header,RequestBody.create(JSON_MEDIA_TYPE, body.toString()));
		
	}

	/**
	 * True only for a 2xx response; a missing response counts as failure.
	 */
	public static boolean updateItem(String name, boolean isFolder, String fileId, String etag, int accountId) {
		Response response = requestUpdate(name, isFolder, fileId, etag, accountId);
		if (response == null || !response.isSuccessful())
			return false;
		
		return true;
	}

	public static boolean deleteItem(boolean isFolder, String etag, String fileId, int accountId) {
		Log.e("", "" + fileId);
		String url = "";
		String[] header;
		if (isFolder) {
			// recursive=true lets Box delete a folder that still has contents; folders send no
			// If-Match.
			url = API_URL + "/2.0/folders/".concat(fileId).concat("?recursive=true");
			header = getAuthHeaders(accountId);
		} else {
			url = API_URL + "/2.0/files/".concat(fileId);
			// For files the If-Match header carries etag, so Box refuses the delete when the
			// file's current etag differs.
			header = new String[] {"Authorization",
					"Bearer " + ((DropboxToken) accountTokens.get(accountId)).accessToken, "If-Match", etag};
		}
		Response rep = HttpUtils.syncDelete(url, header , null);
        if (rep == null || !rep.isSuccessful())
            return false;
        return true;
	}

/**
 * Returns a flat name/value pair; a missing accountTokens entry makes the cast yield null, and
 * reading accessToken then throws NullPointerException.
 */
public static String[] getAuthHeaders(int accountId) {
	return new String[] {"Authorization",
			"Bearer " + ((DropboxToken) accountTokens.get(accountId)).accessToken};
}

	/**
	 * On success the caller gets the open body stream and must close it to release the connection.
	 */
	public static InputStream downloadFile(String fileId, int accountId) {
		Response response = HttpUtils.syncGet(
				API_URL + "/2.0/files/" + fileId + "/content", new String[] {
						"Authorization",
						"Bearer " + ((DropboxToken) accountTokens.get(accountId)).accessToken });
		
		if (response == null || !response.isSuccessful()) {
			return null;
		} else {
			Log.e("", "");
			return response.body().byteStream();
		}
	}


	public static Bundle requestToken(String tokenType, String token) {
		FormBody.Builder builder = new FormBody.Builder();
		// "authorization_code" selects the code grant; every other tokenType sends token as a
		// refresh_token.
		if ("authorization_code".equals(tokenType)) {
			builder.add("grant_type", "authorization_code");
			builder.add("code", token);
		} else {
			builder.add("grant_type", "refresh_token");
			builder.add("refresh_token", token);
		}
		builder.add("client_id", "").add("client_secret", "").add("redirect_uri", "https://redirect.example");
		FormBody body = builder.build();
		Bundle data = null;
		
		Response rsp = HttpUtils.syncPost(API_URL + "/oauth2/token", 
        		new String[] {"Content-Type", "application/x-www-form-urlencoded"}, 
        		body);
		if (rsp == null || !rsp.isSuccessful()){
            return null;
        }
		
		// Returns the access and refresh tokens under the keys "token" and "refreshToken", which
		// are the keys listFolderItems reads.
		JSONObject jobj = HttpUtils.streamToJson(rsp.body().byteStream());
		String accessToken = jobj.optString("access_token");
		String refreshToken = jobj.optString("refresh_token");
		
		data = new Bundle();
        data.putString("token", accessToken);
        data.putString("refreshToken", refreshToken);
        return data;
	}

	/**
	 * Asks for a PNG thumbnail at least 256 by 256 and returns its body stream, or null on
	 * failure.
	 */
	public static InputStream getThumbnail(String fileId, int accountId) {
		String[] header = {"Authorization",
				"Bearer " + ((DropboxToken) accountTokens.get(accountId)).accessToken};
		String url = API_URL + "/2.0/files/".concat(fileId + "/").concat(
				"thumbnail.png?min_height=256&min_width=256");
		Response rsp = HttpUtils.syncGet(url, header);

		if (rsp == null || !rsp.isSuccessful()) {
			return null;
		}
		return rsp.body().byteStream();
	}
}
