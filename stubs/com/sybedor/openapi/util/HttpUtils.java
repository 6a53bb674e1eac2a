/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its vendored ApiHandle uses. */
package com.sybedor.openapi.util;

import com.sybedor.openapi.hook.DownloadListener;
import com.sybedor.openapi.hook.UploadListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's HTTP calls. Each answers a map with the status ("code", as text) and the body
 * ("return"); query parameters are already encoded by the caller.
 */
public class HttpUtils {

	public static String formatParams(TreeMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	public static Map<String, Object> doGet(String url, TreeMap<String, String> params) throws IOException {
		return request("GET", url + "?" + formatParams(params), null, null, null, null);
	}

	/** The sign-in calls: null when the server cannot be reached. */
	public static Map<String, Object> doHttps(String url, TreeMap<String, String> params) {
		try {
			return doGet(url, params);
		} catch (IOException e) {
			return null;
		}
	}

	public static Map<String, Object> doHttpsPost(String url, TreeMap<String, String> params, String body) {
		try {
			return request("POST", url + "?" + formatParams(params), "application/x-www-form-urlencoded",
					new java.io.ByteArrayInputStream(body.getBytes("UTF-8")), null, null);
		} catch (IOException e) {
			return null;
		}
	}

	public static Map<String, Object> doUpload(String url, TreeMap<String, String> params, String contentType,
			InputStream in, UploadListener listener) throws IOException {
		return request("POST", url + "?" + formatParams(params), contentType, in, listener, null);
	}

	public static Map<String, Object> doDownload(String url, TreeMap<String, String> params, OutputStream os,
			DownloadListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + formatParams(params)).openConnection();
		Map<String, Object> result = new HashMap<String, Object>();
		int code = conn.getResponseCode();
		result.put("code", String.valueOf(code));
		if (code == 200) {
			copy(conn.getInputStream(), os, conn.getContentLength(), null, listener);
			os.close();
		}
		conn.disconnect();
		return result;
	}

	private static Map<String, Object> request(String method, String url, String contentType, InputStream body,
			UploadListener uploadListener, DownloadListener downloadListener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			copy(body, out, -1, uploadListener, null);
			out.close();
		}
		Map<String, Object> result = new HashMap<String, Object>();
		int code = conn.getResponseCode();
		result.put("code", String.valueOf(code));
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		result.put("return", in != null ? Utils.getContent(in) : "");
		conn.disconnect();
		return result;
	}

	private static void copy(InputStream in, OutputStream out, long total, UploadListener up, DownloadListener down)
			throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
			done += n;
			if (up != null) {
				up.onProgress(done, total);
			}
			if (down != null) {
				down.onProgress(done, total);
			}
		}
	}
}
