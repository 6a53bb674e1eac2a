/*
 * Wraps one form POST. The constructor prepares a client from NetworkUtil and the request; callers
 * add parameters, headers or an entity, then doPost sends it and keeps the response that the
 * getters read. The getters need a successful doPost first, because response stays null until
 * then.
 */
package obbetra.filexpert.utils;

import obbetra.filexpert.util.NetworkUtil;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class HttpPoster {
	private HttpPost post;

	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	private HttpClient client;

	private HttpResponse response;

	private int resultCode = -1;

	public HttpPoster(String url) {
		client = NetworkUtil.getHttpClient();
		post = new HttpPost(url);
	}

	/**
	 * Returns true whenever a response arrives, whatever its status. Encoding, protocol and I/O
	 * errors are swallowed and give false, leaving resultCode as it was. Non-empty parameters are
	 * sent as a UTF-8 form body that replaces any entity given to setEntity.
	 */
	public boolean doPost() {
		boolean result = false;

		try {
			if (!params.isEmpty()) {
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			}

			response = client.execute(post);

			resultCode = response.getStatusLine().getStatusCode();

			result = true;
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}

		return result;

	}

	public void setParameters(List<NameValuePair> params) {
		this.params.addAll(params);
	}

	public void setParameter(NameValuePair param) {
		params.add(param);
	}

	public void setHeader(String key, String value) {
		post.setHeader(key, value);
	}

	public void setEntity(HttpEntity entity) {
		post.setEntity(entity);
	}

	/**
	 * Yields the URL-decoded body only for status 200. Any other code, including -1 before a post,
	 * or a read error gives an empty string.
	 */
	public String getContentAsString() {
		String s = "";

		if (resultCode != HttpStatus.SC_OK) {
			return s;
		}

		try {
			String s1 = EntityUtils.toString(response.getEntity());
			s = URLDecoder.decode(s1);

		} catch (ParseException e) {
			return s;

		} catch (IOException e) {
			return s;
		}

		return s;
	}

	public int getResultCode() {
		return resultCode;
	}

	public InputStream getInputStream() {
		InputStream instream = null;

		try {
			instream = response.getEntity().getContent();

		} catch (IllegalStateException e) {

		} catch (IOException e) {
			Log.e("下载失败", "", e);
		}

		return instream;
	}
}
