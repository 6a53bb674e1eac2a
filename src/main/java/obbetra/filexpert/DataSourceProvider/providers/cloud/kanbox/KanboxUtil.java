/*
 * Wraps the Kanbox cloud API in static helpers: OAuth token exchange and refresh, per-account
 * storage of the refresh token, and REST calls that list, create, download, delete, move, copy and
 * link remote paths. All methods share static state, so callers set uuid (through
 * startKanboxLoginProcess) and code before getToken, and the tokens it obtains are then read by
 * every later request. Each request builds a fresh client from getHttpsClient, sends accessToken
 * as a Bearer header, and reports failure as null or false rather than throwing. Listing results
 * become KanboxFeLogicFile objects named relative to the listed directory.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.kanbox;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

/**
 * Holds no instance state; every field is static, so one set of tokens is shared by all callers,
 * and the uuid of the last login decides where tokens are saved.
 */
public class KanboxUtil implements KanboxParamKeys {

	/**
	 * Authorization code sent by getToken in the authorization_code grant; it must be set before
	 * getToken runs.
	 */
	public static String code;
	/**
	 * Account key of the current login; appended to the kanbox string to form the settings key,
	 * and used by both token methods when saving.
	 */
	public static String uuid;
	private static String lastHash;
	/**
	 * The standard out-of-band OAuth redirect, for flows where the code is handed back to the app
	 * instead of to a web server.
	 */
	private static String redirectURI = "urn:ietf:wg:oauth:2.0:oob";
	/**
	 * Sent as the Bearer header on every API call; list obtains a token first while this is null.
	 */
	public static String accessToken = null;
	public static String refreshToken = null;
	/**
	 * Read by saveRefreshToken to relabel the stored server entry after getAccountInfo runs.
	 */
	public static String email = null;

	/**
	 * Persists the refresh token under the key kanbox-label + uuid, then fetches the account email
	 * with the current accessToken so the saved server entry can be relabelled with it.
	 */
	public static void saveRefreshToken(String token, String uuid) {
		FileLister.getInstance().mSettings.setAuthToken(FileLister.getInstance().getString(R.string.kanbox) + uuid,
				token);
		getAccountInfo();
		// optString yields "" rather than null for a missing email key, so this test fails only
		// when the request or parsing did not get that far.
		if (email != null) {
			NetworkServerMgr.update(uuid, email);
			NetworkServerMgr.updateCache();
		}
	}

	/**
	 * Also caches the stored value in the static refreshToken field, which list and refreshToken
	 * then use; a null result is what startKanboxLoginProcess treats as no saved login.
	 */
	public static String getRefreshToken(String uuid) {
		refreshToken = FileLister.getInstance().mSettings
				.getAuthToken(FileLister.getInstance().getString(R.string.kanbox) + uuid);
		return refreshToken;
	}

	public KanboxUtil getInstance() {
		return this;
	}
	
	/**
	 * Records the uuid first so the token methods save under it. Without a saved refresh token it
	 * opens KanboxAuthorizationActivity for a result with request code 302; otherwise it goes
	 * straight to the root listing, which requires parent to be a FileLister.
	 */
	public static void startKanboxLoginProcess(Activity parent, String remember_uuid) {
		uuid = remember_uuid;
		if (KanboxUtil.getRefreshToken(remember_uuid) == null) {
			Intent i = new Intent(parent, KanboxAuthorizationActivity.class);
			parent.startActivityForResult(i, 302);
		} else {
			((FileLister) parent).gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 25);
		}
	}

	/**
	 * Builds a new client on every call, registering https on 443 and http on 80 with a
	 * SingleClientConnManager, which serves one connection at a time; callers that finish with the
	 * response shut the manager down themselves.
	 */
	public static DefaultHttpClient getHttpsClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		DefaultHttpClient client = new DefaultHttpClient();
		SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), schemeRegistry);
		DefaultHttpClient httpsClient = new DefaultHttpClient(mgr, client.getParams());

		return httpsClient;
	}

	/**
	 * Exchanges code for an access and a refresh token on a worker thread, then spins until the
	 * thread sets finished, so the caller is blocked until the request ends. Every exit path of
	 * the thread sets the flag, including the early return on a non-200 status and each catch. On
	 * success both tokens land in the static fields and saveRefreshToken persists the refresh
	 * token under uuid.
	 */
	public static void getToken() {
		final AtomicBoolean finished = new AtomicBoolean(false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("grant_type", "authorization_code"));
					param.add(new BasicNameValuePair("client_id", "YOUR_KANBOX_CLIENT_ID"));
					param.add(new BasicNameValuePair("client_secret", "YOUR_KANBOX_CLIENT_SECRET"));
					param.add(new BasicNameValuePair("code", code));
					param.add(new BasicNameValuePair("redirect_uri", redirectURI));

					DefaultHttpClient client = getHttpsClient();
					String httpURL = "https://auth.kanbox.com/0/token";

					HttpPost token = new HttpPost(httpURL);
					try {
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(param, "utf-8");
						token.setEntity(formEntity);
						HttpResponse response = client.execute(token);
						token.getAllHeaders();

						int resultCode = response.getStatusLine().getStatusCode();
						if (resultCode != HttpStatus.SC_OK) {
							finished.set(true);
							return;
						}

						HttpEntity entity = response.getEntity();
						String strResult = EntityUtils.toString(entity);

						// getString throws JSONException if either key is absent; the outer
						// Throwable handler catches it and still releases the waiting caller.
						JSONObject json = new JSONObject(strResult);
						accessToken = json.getString("access_token");
						refreshToken = json.getString("refresh_token");
						saveRefreshToken(refreshToken, uuid);
						finished.set(true);
					} catch (ClientProtocolException e) {
						finished.set(true);
						Log.e("FE", "Kanbox", e);
					} catch (IOException e) {
						finished.set(true);
						Log.e("FE", "Kanbox", e);
					}
				} catch (Throwable t) {
					finished.set(true);
					Log.e("get token failed ", t.toString());
				}
				finished.set(true);
			}
		}.start();

		// The flag is an AtomicBoolean so the worker's write is visible to this loop.
		while (!finished.get()) {
		}

	}

	/**
	 * Same blocking pattern as getToken but with the refresh_token grant, sending the current
	 * refreshToken field; both tokens are replaced on success. Here the catch blocks only log, and
	 * the unconditional set at the end of run releases the caller, also after a Throwable.
	 */
	public static void refreshToken() {
		final AtomicBoolean finished = new AtomicBoolean(false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("grant_type", "refresh_token"));
					param.add(new BasicNameValuePair("client_id", "YOUR_KANBOX_CLIENT_ID"));
					param.add(new BasicNameValuePair("client_secret", "YOUR_KANBOX_CLIENT_SECRET"));
					param.add(new BasicNameValuePair("refresh_token", refreshToken));

					DefaultHttpClient client = getHttpsClient();
					String httpURL = "https://auth.kanbox.com/0/token";
					HttpPost token = new HttpPost(httpURL);
					try {
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(param, "utf-8");
						token.setEntity(formEntity);
						HttpResponse response = client.execute(token);
						token.getAllHeaders();

						int resultCode = response.getStatusLine().getStatusCode();
						if (resultCode != HttpStatus.SC_OK) {
							finished.set(true);
							return;
						}

						HttpEntity entity = response.getEntity();
						String strResult = EntityUtils.toString(entity);
						JSONObject json = new JSONObject(strResult);
						accessToken = json.getString("access_token");
						refreshToken = json.getString("refresh_token");
						saveRefreshToken(refreshToken, uuid);
					} catch (ClientProtocolException e) {
						Log.e("FE", "Kanbox", e);
					} catch (IOException e) {
						Log.e("FE", "Kanbox", e);
					}
				} catch (Throwable t) {
					Log.e("FE", "refresh token failed " + t.toString());
				}
				finished.set(true);
			}
		}.start();
		while (!finished.get()) {
		}
	}

	/**
	 * Returns false only for a non-200 status; any exception is swallowed and still yields true.
	 * email is cleared first, so it stays null whenever the body is not read.
	 */
	public static boolean getAccountInfo() {
		email = null;
		DefaultHttpClient client = getHttpsClient();
		String httpURL = "https://api.kanbox.com/0/info";
		HttpGet getMethod = new HttpGet(httpURL);

		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		try {
			HttpResponse response = client.execute(getMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode != HttpStatus.SC_OK) {
				return false;
			}

			HttpEntity entity = response.getEntity();
			String strResult = EntityUtils.toString(entity);

			JSONObject json = new JSONObject(strResult);
			email = json.optString("email");
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Ensures a token first: with a refresh token in memory it refreshes, otherwise it exchanges
	 * code. It returns null for a non-200 status, a missing contents array or any network or JSON
	 * error, and otherwise one KanboxFeLogicFile per entry.
	 */
	public static List<KanboxDataProvider.KanboxFeLogicFile> list(String dir) {
		List<KanboxDataProvider.KanboxFeLogicFile> resultFileList;
		if (accessToken == null) {
			if (refreshToken != null)
				refreshToken();
			else
				getToken();
		}
		// The whole directory path is percent-encoded, slashes included, so "/my docs" becomes
		// "%2Fmy%20docs" after the prefix.
		String httpURL = "https://api.kanbox.com/0/list" + KanboxUtil.urlEncode(dir) + "?hash="
				+ lastHash;
		// Root is written as "/" from here on so the name slicing below has a separator to cut at.
		if (TextUtils.isEmpty(dir))
			dir = "/";
		HttpGet getMethod = new HttpGet(httpURL);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		DefaultHttpClient client = getHttpsClient();
		try {
			HttpResponse response = client.execute(getMethod);
			int retcode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK != retcode) {
				return null;
			}

			HttpEntity entity = response.getEntity();
			String strResult = EntityUtils.toString(entity);
			JSONObject json = new JSONObject(strResult);
			if (json.getString("status").equals("nochange")) {

			}
			JSONArray jArray = json.getJSONArray("contents");
			if (jArray == null) {
				return null;
			}
			resultFileList = new ArrayList<KanboxDataProvider.KanboxFeLogicFile>(jArray.length());
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				String strFullPath = jObject.getString("fullPath");
				// The name is the part of fullPath after dir. For dir "/docs" and fullPath
				// "/docs/a.txt" the cut gives "/a.txt", and since fullPath's char at index 4 is
				// 's', not '/', the leading slash is dropped to leave "a.txt"; for dir "/" and
				// "/a.txt" the cut already gives "a.txt" and char 0 is '/', so nothing more is
				// removed.
				String strName = strFullPath.substring(strFullPath.indexOf(dir) + dir.length());
				if (strFullPath.charAt(dir.length() - 1) != '/') {
					strName = strName.substring(1);
				}
				long lFileSize = jObject.getLong("fileSize");
				// isFolder is compared as text; a JSON boolean true or the string "true" both read
				// as "true" through getString, anything else marks a file.
				boolean isDir = jObject.getString("isFolder").equals("true") ? true : false;
				// The file type is an inner class, so each entry builds a KanboxDataProvider to
				// serve as its enclosing instance.
				KanboxDataProvider.KanboxFeLogicFile logicFile =
						(new KanboxDataProvider(FileLister.getInstance(), new KanboxDataViewProvider(), -1)).new KanboxFeLogicFile(
								strName, strFullPath, lFileSize, isDir, true);
				resultFileList.add(logicFile);
			}
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException ex) {
			return null;
		} catch (JSONException exc) {
			return null;
		}
		return resultFileList;
	}

	/**
	 * Rejects the folder when its last path segment is a reserved device name, then calls
	 * create_folder with the encoded full path; only a 200 counts as success, and the connection
	 * manager is shut down on every path.
	 */
	public static boolean createFolder(String fullpath) {
		String filename = fullpath.substring(fullpath.lastIndexOf('/') + 1);
		if (!KanboxUtil.isNameLeagal(filename))
			return false;
		String httpURL = "https://api.kanbox.com/0/create_folder" + urlEncode(fullpath);
		HttpGet getMethod = new HttpGet(httpURL);

		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		DefaultHttpClient client = getHttpsClient();
		try {
			HttpResponse response = client.execute(getMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode == HttpStatus.SC_OK) {
				return true;
			}
		} catch (Exception e) {
			Log.e("kanbox", "createFolder error --" + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}
	
	/**
	 * Asks the platform MIME map first; for an unknown extension, "js" maps to
	 * application/x-javascript and anything else to application/octet-stream.
	 */
	public static String getContentType(String extend_name){
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extend_name);
		if (type == null) {
			if (extend_name.equals("js"))
				type = "application/x-javascript";
			else
				type = "application/octet-stream";
		}
		
		return type;
	}
	
	/**
	 * Takes the text after the last dot, lowercased; with no dot lastIndexOf is -1 and the whole
	 * name is returned, so "README" gives "readme" and "a.TAR.GZ" gives "gz".
	 */
	public static String getExtendFileName(File file){
		String fileName = file.getName();
		int dotoffset = fileName.lastIndexOf('.');
		String extend_name = fileName.substring(dotoffset+1, fileName.length()).toLowerCase();//get the file extend name.
		
		return extend_name;
	}

	public static String getContentType(File file) {
		return getContentType(getExtendFileName(file));
	}

	/**
	 * Returns the body stream of a 200 response, or null otherwise. The client is not shut down
	 * here because the returned stream still reads from its connection, so the caller owns that
	 * stream and its closing.
	 */
	public static InputStream download(String fullpath) {
		String httpURL = "https://api.kanbox.com/0/download" + urlEncode(fullpath);
		HttpGet getMethod = new HttpGet(httpURL);

		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		DefaultHttpClient client = getHttpsClient();
		try {
			HttpResponse response = client.execute(getMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode != HttpStatus.SC_OK) {
				return null;
			}
			return response.getEntity().getContent();
		} catch (Exception e) {
			Log.e("FE", "download file error --" + e.toString());
		}
		return null;
	}

	/**
	 * Sent as a GET with the encoded path in the URL; true only on a 200, and the connection
	 * manager is shut down on every path.
	 */
	public static boolean delete(String fullpath) {
		String httpURL = "https://api.kanbox.com/0/delete" + urlEncode(fullpath);
		HttpGet getMethod = new HttpGet(httpURL);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		DefaultHttpClient client = getHttpsClient();
		try {
			HttpResponse response = client.execute(getMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode == HttpStatus.SC_OK)
				return true;
		} catch (Exception e) {
			Log.e("FE", "delete error --" + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * The destination is encoded the same way and sent as the destination_path query parameter;
	 * true only on a 200.
	 */
	public static boolean move(String src_fullpath, String dest_fullpath) {
		String httpURL = "https://api.kanbox.com/0/move" + urlEncode(src_fullpath) + "?destination_path="
				+ urlEncode(dest_fullpath);
		HttpGet getMethod = new HttpGet(httpURL);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		DefaultHttpClient client = getHttpsClient();
		try {
			HttpResponse response = client.execute(getMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode == HttpStatus.SC_OK) {
				return true;
			}
		} catch (Exception e) {
			Log.e("kanbox", "move error --" + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Same request shape as move, against the copy endpoint; any exception is logged and reported
	 * as false.
	 */
	public static boolean copy(String src_fullpath, String dst_fullpath) {

		String httpURL = "https://api.kanbox.com/0/copy" + urlEncode(src_fullpath) + "?destination_path="
				+ urlEncode(dst_fullpath);
		HttpGet getMethod = new HttpGet(httpURL);

		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		DefaultHttpClient client = getHttpsClient();
		try {
			HttpResponse response = client.execute(getMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode == HttpStatus.SC_OK) {
				return true;
			}
		} catch (Exception e) {
			Log.e("FE", "copy error --" + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Lists path and returns the entry whose relative name equals filename exactly, or null when
	 * none matches or the request fails; an empty path means root.
	 */
	public static KanboxDataProvider.KanboxFeLogicFile getFile(String path, String filename) {
		KanboxDataProvider.KanboxFeLogicFile kfile = null;
		if (path.equals("")) {
			path = "/";
		}
		String httpURL = "https://api.kanbox.com/0/list" + KanboxUtil.urlEncode(path) + "?hash="
				+ lastHash;
		HttpGet getMethod = new HttpGet(httpURL);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		DefaultHttpClient client = getHttpsClient();
		try {
			HttpResponse response = client.execute(getMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK != resultCode) {
				return null;
			}

			HttpEntity entity = response.getEntity();
			String strResult = EntityUtils.toString(entity);
			JSONObject json = new JSONObject(strResult);
			if (json.getString("status").equals("nochange")) {

			}
			JSONArray jArray = json.getJSONArray("contents");
			if (jArray == null) {
				return null;
			}

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				String strFullPath = jObject.getString("fullPath");
				String strName;
				// Relative name as in list, but the decision uses path's own last char: for path
				// "/docs" and fullPath "/docs/b" the cut skips one more char to give "b", while
				// for "/" the separator is already part of path.
				if (path.charAt(path.length() - 1) == '/') {
					strName = strFullPath.substring(strFullPath.indexOf(path) + path.length());
				} else {
					strName = strFullPath.substring(strFullPath.indexOf(path) + path.length() + 1);
				}
				if (strName.equals(filename)) {
					long lFileSize = jObject.getLong("fileSize");
					boolean isDir = jObject.getString("isFolder").equals("true") ? true : false;
					KanboxDataProvider.KanboxFeLogicFile logicFile =
							(new KanboxDataProvider(FileLister.getInstance(), new KanboxDataViewProvider(), -1)).new KanboxFeLogicFile(
									filename, strFullPath, lFileSize, isDir, true);
					return logicFile;
				}
			}
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException ex) {
			return null;
		} catch (JSONException exc) {
			return null;
		}

		return kfile;
	}
	
	/**
	 * As in urlEncode, spaces are encoded as "%20" here. Returns null only if UTF-8 is
	 * unsupported.
	 */
	public static String getUploadUrl(String remotePath){
		try {
			return "https://api-upload.kanbox.com/0/upload" + URLEncoder.encode(remotePath, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String urlEncode(String remotePath) {
		String encodePath;
		try {
			encodePath = java.net.URLEncoder.encode(remotePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodePath = java.net.URLEncoder.encode(remotePath);
		}
		
		//URLEncoder encodes spaces as '+'; use "%20" in paths instead.
		return encodePath.replace("+", "%20");
	}

	/**
	 * Exact, case-sensitive match against reserved device names, so "CON" is refused but "con" and
	 * "CON.txt" pass.
	 */
	public static boolean isNameLeagal(String filename) {
		String illeageFilenames[] = { "AUX", "CLOCK$", "COM0", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7",
				"COM8", "COM9", "CON", "LPT0", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8",
				"LPT9", "NUL", "PRN" };

		boolean ret = true;
		for (int i = 0; i < illeageFilenames.length; i++) {
			if (filename.equals(illeageFilenames[i])) {
				ret = false;
				break;
			}

		}
		return ret;
	}

	/**
	 * Returns the link field of a 200 response; a non-200 status, a network error or a missing
	 * link key all give null.
	 */
	public static String getFileLink(String fullpath) {
		String link = null;
		String httpURL = "https://api.kanbox.com/0/link" + urlEncode(fullpath);
		HttpGet getMethod = new HttpGet(httpURL);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		DefaultHttpClient client = getHttpsClient();
		try {
			HttpResponse response = client.execute(getMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resultCode) {
				HttpEntity entity = response.getEntity();
				String strResult = EntityUtils.toString(entity);
				JSONObject json = new JSONObject(strResult);
				link = json.getString("link");
			}
		} catch (ClientProtocolException e) {
		} catch (IOException ex) {
		} catch (JSONException exc) {
		}
		return link;
	}

}
