/*
 * Wraps a single HTTP POST: the caller sets parameters, headers or an entity, runs doPost, and
 * then reads the status and body from the stored response. The client comes from NetworkUtil, and
 * resultCode stays -1 until a request gets a response.
 */
package obbetra.filexpert.util;

import com.valvolio.java.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
	private HttpResponse response;
	private HttpClient client = NetworkUtil.getHttpClient();
	private int resultCode = -1;

	public HttpPoster(String url) {
		post = new HttpPost(url);
	}

	public boolean doPost() {
		boolean result = false;
		try {
			// A non-empty parameter list becomes a UTF-8 form entity that replaces any entity
			// given through setEntity.
			if (!params.isEmpty())
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			response = client.execute(post);
			resultCode = response.getStatusLine().getStatusCode();
			// Any response counts as success, 404 or 500 included; only exceptions leave the
			// result false.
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

	public String getContentAsString() {
		String result = "";
		// Any code other than 200, including the -1 of a failed or missing post, yields an empty
		// string.
		if (resultCode != 200)
			return result;
		String encodedData = null;
		try {
			encodedData = EntityUtils.toString(response.getEntity());
			// The body is URL-decoded, so "a%20b+c" becomes "a b c". Parse and IO failures keep
			// the empty string.
			result = URLDecoder.decode(encodedData, "utf-8");
		} catch (ParseException e) {
		} catch (UnsupportedEncodingException e) {
			result = URLDecoder.decode(encodedData);
		} catch (IOException e) {
		}
		return result;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Returns the raw body stream of the last response, or null when getting it fails; only IO
	 * failures are logged.
	 */
	public InputStream getInputStream() {
		InputStream in = null;
		try {
			in = response.getEntity().getContent();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
			L.d("下载失败", "", e);
		}
		return in;
	}

}
