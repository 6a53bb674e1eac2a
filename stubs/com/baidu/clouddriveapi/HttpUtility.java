/* Stand-in for the Baidu cloud disk SDK (com.baidu.clouddriveapi): a class its vendored BaiduDiskAPI uses. */
package com.baidu.clouddriveapi;

import com.baidu.clouddriveapi.exception.ClouddiskException;
import com.baidu.clouddriveapi.exception.ClouddiskIOException;
import com.baidu.clouddriveapi.oauth.BaiduOAuth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls "https://<server>/<command>?method=...": the user's token and the URI parameters go in
 * the query, the other parameters in the query (GET) or the form body (POST); the answer is JSON.
 */
public class HttpUtility {

	public enum RequestMethod {
		GET, POST
	}

	public static JSONObject uriRequest(RequestMethod method, String server, String command, int version,
			List<NameValuePair> params, BaiduOAuth oauth) throws ClouddiskException {
		return uriRequest(method, server, command, version, params, null, oauth);
	}

	public static JSONObject uriRequest(RequestMethod method, String server, String command, int version,
			List<NameValuePair> params, List<NameValuePair> uriParams, BaiduOAuth oauth) throws ClouddiskException {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		query.add(new BasicNameValuePair("version", String.valueOf(version)));
		if (uriParams != null) {
			query.addAll(uriParams);
		}
		if (method == RequestMethod.GET && params != null) {
			query.addAll(params);
		}
		String url = "https://" + server + "/" + command + "?" + URLEncodedUtils.format(query, "UTF-8");
		HttpRequestBase request;
		try {
			if (method == RequestMethod.POST) {
				HttpPost post = new HttpPost(url);
				if (params != null) {
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
				request = post;
			} else {
				request = new HttpGet(url);
			}
			HttpResponse response = execute(oauth, request);
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (IOException e) {
			throw new ClouddiskIOException(e);
		} catch (JSONException e) {
			throw new ClouddiskException(e);
		}
	}

	/** Runs the request with the user's token in its Authorization header. */
	public static HttpResponse execute(BaiduOAuth oauth, HttpUriRequest request) throws ClouddiskIOException {
		request.addHeader("Authorization", "Bearer " + oauth.getAccessToken());
		try {
			return new DefaultHttpClient().execute(request);
		} catch (IOException e) {
			throw new ClouddiskIOException(e);
		}
	}
}
