/*
 * Talks to the cloud storage HTTP API through static methods that all share the static token,
 * email, code and uuid fields. startKanboxLoginProcess either opens the authorization activity or,
 * when a refresh token is stored, opens a file tab. getToken and refreshToken post to the token
 * endpoint inside a SyncTask, keep the returned tokens and pass them to saveRefreshToken, which
 * persists the refresh token, reads the account email and records the server. Each file call
 * builds its own client from getHttpsClient, sends a GET whose Bearer header carries accessToken,
 * and reports a non-200 reply as null or false.
 */
package obbetra.filexpert.dataprovider.cloud.kanbox;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.valvolio.java.L;
import com.valvolio.java.task.SyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.cloud.kanbox.KanboxDataProvider.KanboxFeLogicFile;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;

/**
 * Implements the constants interface so that URLs, status codes and JSON keys can be named without
 * qualification.
 */
public class KanboxUtil implements KanboxParamKeys {
	/**
	 * Sent as redirect_uri in the authorization-code grant.
	 */
	private static String redirectURI = "urn:ietf:wg:oauth:2.0:oob";
	/**
	 * Process-wide login state. accessToken goes into every Bearer header and refreshToken feeds
	 * the refresh grant. getToken reads code and uuid when its task runs, so both must be set
	 * before it is called.
	 */
	public static String accessToken = null;
	public static String refreshToken = null;
	public static String email = null;
	public static String code;
	public static String uuid;

	/**
	 * Stores the token under a settings key made of the localized service name plus uuid, then
	 * calls getAccountInfo, which authenticates with accessToken, so that must already be set. The
	 * server entry for uuid is updated with the email, and the cache refreshed, only when
	 * getAccountInfo leaves email non-null.
	 */
	public static void saveRefreshToken(String refreshToken, String uuid) {
		FeApp.getSettings().setAuthToken(
				FileLister.getInstance().getString(R.string.kanbox) + uuid,
				refreshToken);
		getAccountInfo();
		if (email != null) {// Kanbox登录成功，添加服务器信息到数据库
			NetworkServerMgr.getInstance(FileLister.getInstance()).update(uuid,
					email);
			NetworkServerMgr.getInstance(FileLister.getInstance())
					.updateCache();
		}
	}

	/**
	 * Reads with the same key that saveRefreshToken writes, and overwrites the static refreshToken
	 * with whatever the settings return. refreshToken() later sends that value.
	 */
	public static String getRefreshToken(String uuid) {
		refreshToken = FeApp.getSettings().getAuthToken(
				FileLister.getInstance().getString(R.string.kanbox) + uuid);
		return refreshToken;
	}

	/**
	 * Records uuid for later token saves. With no stored refresh token it opens the authorization
	 * activity with request code 302; otherwise it opens a new file tab in cloud mode at the root
	 * and switches to it. The second branch fetches no access token; list handles the case where
	 * accessToken is still null.
	 */
	public static void startKanboxLoginProcess(Activity parent,
			LegacyPageData<?> pageData, String uuid) {
		KanboxUtil.uuid = uuid;
		String refreshToken = getRefreshToken(uuid);
		if (refreshToken == null) {
			Intent intent = new Intent(parent, KanboxAuthorizationActivity.class);
			parent.startActivityForResult(intent, 302);
		} else {
			StatisticsHelper.recordMenuClick(6);
			FileLister fileLister = pageData.getCurrentProvider().getLister();
			Intent intent = new Intent();
			intent.putExtra("mode", Mode.KANBOX_MODE);
			intent.putExtra("path", "/");
			int newTabId = fileLister.addNewTab(FileLister.TabType.FILE, intent);
			fileLister.setCurrentTabById(newTabId);
		}
	}

	public KanboxUtil getInstance() {
		return this;
	}

	/**
	 * Builds a new client on every call, with its own SingleClientConnManager over a registry that
	 * maps https to port 443 and plain http to port 80. The default SSL socket factory is given
	 * the browser-compatible hostname verifier.
	 */
	public static DefaultHttpClient getHttpsClient() {
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		socketFactory.setHostnameVerifier(hostnameVerifier);

		registry.register(new Scheme("https", socketFactory, 443));
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// tmpClient only supplies the default HTTP parameters shared by the connection manager and
		// the returned client.
		DefaultHttpClient tmpClient = new DefaultHttpClient();
		SingleClientConnManager mgr = new SingleClientConnManager(
				tmpClient.getParams(), registry);
		DefaultHttpClient httpClient = new DefaultHttpClient(mgr,
				tmpClient.getParams());
		return httpClient;
	}

	/**
	 * Exchanges the static code for tokens. On a 200 reply it sets accessToken and refreshToken
	 * from the JSON and persists them for the static uuid. Any other status is dropped without
	 * notice.
	 */
	public static void getToken() {
		SyncTask tokenTask = new SyncTask(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("grant_type", "authorization_code"));
					param.add(new BasicNameValuePair("client_id", CLIENT_ID));
					param.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
					param.add(new BasicNameValuePair("code", code));
					param.add(new BasicNameValuePair("redirect_uri", redirectURI));
					HttpClient client = getHttpsClient();
					String url = KanboxParamKeys.TOKEN_URL;
					HttpPost method = new HttpPost(url);
					try {
						method.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
						HttpResponse response = client.execute(method);
						method.getAllHeaders();
						if (response.getStatusLine().getStatusCode() == 200) {
							String json = EntityUtils.toString(response.getEntity());
							JSONObject object = new JSONObject(json);
							accessToken = object.getString("access_token");
							refreshToken = object.getString("refresh_token");
							// accessToken is assigned above before this call, because
							// saveRefreshToken's getAccountInfo authenticates with it.
							KanboxUtil.saveRefreshToken(refreshToken,uuid);
						}
					} catch (ClientProtocolException e) {
						L.d("FE", "Kanbox", e);
					} catch (IOException e) {
						L.d("FE", "Kanbox", e);
					}
				} catch (Throwable t) {
					L.d("get token failed ", t.toString());
				}

			}
		});
		tokenTask.execute();
	}

	/**
	 * Same flow as getToken, but uses the refresh_token grant with the current static
	 * refreshToken. Both tokens are replaced from the reply, so the stored refresh token is
	 * rewritten on every success.
	 */
	public static void refreshToken() {
		SyncTask refreshTask = new SyncTask(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("grant_type", "refresh_token"));
					param.add(new BasicNameValuePair("client_id", CLIENT_ID));
					param.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
					param.add(new BasicNameValuePair("refresh_token", refreshToken));
					HttpClient client = getHttpsClient();
					String url = KanboxParamKeys.TOKEN_URL;
					HttpPost method = new HttpPost(url);
					try {
						method.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
						HttpResponse response = client.execute(method);
						method.getAllHeaders();
						if (response.getStatusLine().getStatusCode() == 200) {
							String json = EntityUtils.toString(response.getEntity());
							JSONObject object = new JSONObject(json);
							accessToken = object.getString("access_token");
							refreshToken = object.getString("refresh_token");
							KanboxUtil.saveRefreshToken(refreshToken,uuid);
						}

					} catch (ClientProtocolException e) {
						L.d("FE", "Kanbox", e);
					} catch (IOException e) {
						L.d("FE", "Kanbox", e);
					}
				} catch (Throwable t) {
					L.d("FE", "refresh token failed " + t.toString());
				}
			}
		});
		refreshTask.execute();
	}

	/**
	 * Fills the static email from the info endpoint; optString gives "" when the key is absent.
	 * email is cleared first, so it stays null whenever the body is not read.
	 * Returns false only for a non-200 status; a thrown exception still returns true.
	 */
	public static boolean getAccountInfo() {
		email = null;
		HttpClient client = getHttpsClient();
		String url = ACCOUNT_URL;
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		try {
			HttpResponse resp = client.execute(getMethod);
			if (resp.getStatusLine().getStatusCode() != HTTP_OK)
				return false;
			String result = EntityUtils.toString(resp.getEntity());
			JSONObject json;
			json = new JSONObject(result);
			email = json.optString("email");
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	/**
	 * Lists the entries under path and builds one KanboxFeLogicFile per object in the contents
	 * array. Returns null on a non-200 status, or when a network or JSON error is thrown,
	 * including when contents is absent, because getJSONArray throws then.
	 */
	public static List<KanboxFeLogicFile> list(KanboxDataProvider provider,
			String path) {
		// With no access token it starts a refresh, or a full code exchange when there is no
		// refresh token either. The request below then goes out with whatever accessToken holds
		// once that call returns.
		if (null == accessToken) {
			if (null != refreshToken)
				refreshToken();
			else
				getToken();
		}
		// The URL is built from path before an empty path is replaced with "/", so that
		// replacement only affects the name slicing below. lastHash is read here but not assigned.
		String url = LIST_URL + urlEncode(path) + "?hash=" + lastHash;
		if (TextUtils.isEmpty(path))
			path = "/";
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient client = getHttpsClient();
		List<KanboxFeLogicFile> files = null;
		try {
			HttpResponse resp = client.execute(getMethod);
			if (HTTP_OK != resp.getStatusLine().getStatusCode()) {
				return null;
			}
			String result = EntityUtils.toString(resp.getEntity());
			JSONObject json = new JSONObject(result);
			String statusString = json.getString("status");
			boolean equals = statusString.equals("nochange");
			JSONArray itemsArray = json.getJSONArray(ListParamKeys.ITEMS);
			if (itemsArray == null)
				return null;
			files = new ArrayList<KanboxFeLogicFile>(itemsArray.length());
			for (int i = 0; i < itemsArray.length(); i++) {

				JSONObject item = itemsArray.getJSONObject(i);
				String fullPathString = item.getString(ListParamKeys.PATH);
				// 直接获得名称
				String tmpFileNameString = fullPathString.substring(fullPathString.indexOf(path) + path.length());
				// fullPathString's character at path.length()-1 is path's last character whenever
				// fullPath starts with path. For path "/docs" and fullPath "/docs/a.txt", the
				// slice is "/a.txt" and the check sees 's', so the leading slash is dropped to
				// give "a.txt". For path "/", "/a.txt" slices straight to "a.txt".
				if (fullPathString.charAt(path.length() - 1) != '/') {
					tmpFileNameString = tmpFileNameString.substring(1);
				}

				long fileSize = item.getLong(ListParamKeys.SIZE);
				boolean isFolder = item.getString(ListParamKeys.IS_DIR).equals(
						"true");
				// KanboxFeLogicFile is an inner class of KanboxDataProvider, so each entry is
				// created through, and tied to, the given provider.
				KanboxFeLogicFile feLogicFile = provider.new KanboxFeLogicFile(
						tmpFileNameString, fullPathString, fileSize, isFolder,
						true);
				files.add(feLogicFile);
			}
			return files;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Checks only the last path segment against reserved names, so "/work/CON" is refused before
	 * any request is sent. Returns true only on a 200 reply, and the connection manager is shut
	 * down on every path.
	 */
	public static boolean createFolder(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!isNameLeagal(name)) {
			return false;
		}
		String url = CREATE_URL + urlEncode(path);
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient client = getHttpsClient();
		try {
			HttpResponse resp = client.execute(getMethod);
			if (resp.getStatusLine().getStatusCode() != HTTP_OK)
				return false;
		} catch (Exception e) {
			L.d("kanbox", "createFolder error --" + e.toString());
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return true;
	}

	/**
	 * Takes a file extension, as getContentType(File) supplies. When MimeTypeMap knows nothing
	 * about it, "js" gets a fixed JavaScript type and everything else gets
	 * application/octet-stream.
	 */
	public static String getContentType(String path) {
		String retString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path);
		if (retString == null) {
			if (path.equals("js")) {
				retString = "application/x-javascript";
			}else {
				retString = "application/octet-stream";
			}
		}
		return retString;
	}
	/**
	 * Returns the lowercased text after the last dot. With no dot, lastIndexOf gives -1, so the
	 * whole name comes back; "README" yields "readme".
	 */
	public static String getExtendFileName(File file) {
		String fileName = file.getName();
		String extendName = fileName.substring(
				fileName.lastIndexOf('.') + 1, fileName.length()).toLowerCase();
		return extendName;
	}
	public static String getContentType(File file) {
		return getContentType(getExtendFileName(file));
	}

	/**
	 * Returns the open response stream for the caller to read and close. Unlike delete, this does
	 * not shut the client down, which would cut the stream. Returns null on a non-200 reply or on
	 * any exception.
	 */
	public static InputStream download(String path) {
		String url = DOWNLOAD_URL + urlEncode(path);
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		InputStream inputStream = null;
		HttpClient client = getHttpsClient();
		try {
			HttpResponse resp = client.execute(getMethod);
			if (resp.getStatusLine().getStatusCode() != HTTP_OK)
				return null;
			inputStream = resp.getEntity().getContent();
		} catch (Exception e) {
			L.d("FE", "download file error --" + e.toString());
			return null;
		}
		return inputStream;
	}

	/**
	 * Returns true only on a 200 reply. The finally block shuts the connection manager down on
	 * success and failure alike.
	 */
	public static boolean delete(String path) {
		String url = DELETE_URL + urlEncode(path);
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient client = getHttpsClient();
		try {
			HttpResponse resp = client.execute(getMethod);
			if (resp.getStatusLine().getStatusCode() != HTTP_OK)
				return false;

		} catch (Exception e) {
			L.d("FE", "delete error --" + e.toString());
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return true;
	}

	/**
	 * Both paths are encoded separately, and the destination travels as a query parameter. Returns
	 * true only on a 200 reply, and the client is shut down afterwards.
	 */
	public static boolean move(String srcPath, String dstPath) {
		String url = MOVE_URL + urlEncode(srcPath) + "?destination_path="
				+ urlEncode(dstPath);
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient client = getHttpsClient();
		try {
			HttpResponse resp = client.execute(getMethod);
			if (resp.getStatusLine().getStatusCode() != HTTP_OK)
				return false;

		} catch (Exception e) {
			L.d("kanbox", "move error --" + e.toString());
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return true;
	}

	/**
	 * Same request shape as move but against the copy endpoint, with the same status handling and
	 * shutdown.
	 */
	public static boolean copy(String srcPath, String dstPath) {
		String url = COPY_URL + urlEncode(srcPath) + "?destination_path="
				+ urlEncode(dstPath);
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient client = getHttpsClient();
		try {
			HttpResponse resp = client.execute(getMethod);
			if (resp.getStatusLine().getStatusCode() != HTTP_OK)
				return false;

		} catch (Exception e) {
			L.d("FE", "copy error --" + e.toString());
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return true;
	}

	/**
	 * Finds one entry by listing path and comparing each entry's derived name with name. Returns
	 * the first match, or null when nothing matches or the request or JSON fails. Unlike list, it
	 * turns an empty path into "/" before the URL is built.
	 */
	public static KanboxFeLogicFile getFile(KanboxDataProvider provider,
			String path, String name) {
		if (path.equals("")) {
			path = "/";
		}
		String url = LIST_URL + urlEncode(path) + "?hash=" + lastHash;
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient client = getHttpsClient();
		try {
			HttpResponse resp = client.execute(getMethod);
			if (HTTP_OK != resp.getStatusLine().getStatusCode()) {
				return null;
			}
			String result = EntityUtils.toString(resp.getEntity());
			JSONObject json = new JSONObject(result);
			String statusString = json.getString("status");
			boolean equals = statusString.equals("nochange");
			JSONArray itemsArray = json.getJSONArray(ListParamKeys.ITEMS);
			if (itemsArray == null)
				return null;

			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject item = itemsArray.getJSONObject(i);
				String fullPathString = item.getString(ListParamKeys.PATH);
				String tmpFileNameString;
				// Here the slash check uses path itself. For path "/docs" and fullPath
				// "/docs/a.txt", it skips 5+1 characters to reach "a.txt"; for path "/", it skips
				// 1.
				if (path.charAt(path.length() - 1) == '/') {
					tmpFileNameString = fullPathString.substring(fullPathString
							.indexOf(path) + path.length());
				} else {
					tmpFileNameString = fullPathString.substring(fullPathString
							.indexOf(path) + path.length() + 1);
				}
				if (tmpFileNameString.equals(name)) {
					long fileSize = item.getLong(ListParamKeys.SIZE);
					boolean isFolder = item.getString(ListParamKeys.IS_DIR)
							.equals("true");
					return provider.new KanboxFeLogicFile(name, fullPathString,
							fileSize, isFolder, true);
				}

			}
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Sent as the hash query parameter by list and getFile. This class never assigns it after its
	 * initializer.
	 */
	private static String lastHash = null;

	/**
	 * Only builds the upload address for dstPath; this method sends no request.
	 */
	public static String getUploadUrl(String dstPath) {
		String retString = KanboxParamKeys.UPLOAD_URL + urlEncode(dstPath);
		return retString;
	}

	/**
	 * Encodes in form style, then turns each + into %20 so that spaces read as a path would
	 * expect. A literal + has already become %2B, so "my file+1" yields "my%20file%2B1", and
	 * slashes become %2F. The fallback encodes with the platform default charset.
	 */
	public static String urlEncode(final String s) {
		String retString = null;
		try {
			retString = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			retString = URLEncoder.encode(s);
		}
		retString = retString.replace("+", "%20");
		return retString;
	}

	/**
	 * 检验是否是保留字符
	 */
	public static boolean isNameLeagal(String name) {
		String[] strings = { "AUX", "CLOCK$", "COM0", "COM1", "COM2", "COM3",
				"COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "CON",
				"LPT0", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6",
				"LPT7", "LPT8", "LPT9", "NUL", "PRN" };
		boolean isLeagel = true;
		for (int i = 0; i < strings.length; i++) {
			if (name.equals(strings[i])) {
				isLeagel = false;
				break;
			}
		}
		return isLeagel;
	}

	/**
	 * Returns the reply's link field for dstPath. It returns null on a non-200 reply, and network
	 * or JSON errors are swallowed, leaving retString null.
	 */
	public static String getFileLink(String dstPath) {
		String retString = null;
		String url = LINK_URL + urlEncode(dstPath);
		HttpGet getMethod = new HttpGet(url);
		getMethod.setHeader("Authorization", "Bearer " + accessToken);
		HttpClient client = getHttpsClient();
		try {
			HttpResponse resp = client.execute(getMethod);
			if (HTTP_OK != resp.getStatusLine().getStatusCode()) {
				return null;
			}
			String result = EntityUtils.toString(resp.getEntity());
			JSONObject json = new JSONObject(result);
			retString = json.getString("link");
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (JSONException e) {

		}
		return retString;
	}

}
