/*
 * Implements WebConnection on Apache HttpClient: callers set the method, URL, parameters, auth
 * header and optional stream, then sendRequest builds and executes one request and returns its
 * status code and body stream. The URL, parameters, auth header and stream are cleared on each
 * send, while the method and user agent persist until set again. One HttpClient is created in the
 * constructor and reused for every request until close shuts down its connection manager.
 */
package com.garrivex.sdk.util;

import com.garrivex.sdk.exception.ApiException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DefaultWebConnection implements WebConnection {
	private final HttpClient httpClient;
	private String url;
	private HttpParam httpParam;
	private String authHeader;
	private InputStream is;
	private String userAgent;
	private RequestMethod method;
	
	public DefaultWebConnection(){
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpClient = new DefaultHttpClient(httpParameters);
	}
	
	public WebConnection setTargetUrl(String url) {
		this.url = url;
		return this;
	}

	public WebConnection setHttpParam(HttpParam param) {
		this.httpParam = param;
		return this;
	}

	/**
	 * Any method other than GET, including an unset one, is sent as POST. A POST with parameters
	 * and no stream becomes a URL-encoded form; with a stream it becomes a multipart body; with
	 * neither it has no body.
	 */
	public WebResponse sendRequest() throws ApiException {
		try {
			HttpUriRequest request;
			if(method == RequestMethod.GET){
				if(httpParam != null){
					request = new HttpGet(HttpUtil.appendUrlQuery(url, HttpUtil.genParamString(httpParam)));
				}
				else{
					request = new HttpGet(url);
				}
			}
			else{
				HttpPost hp = new HttpPost(url);
				if(httpParam != null){
					String[] keys = httpParam.keys();
					if(is == null){
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(keys.length);
						for(int i = 0; i < keys.length; i++){
							// Only the first (smallest) value of each key is sent in the form; any
							// other values of that key are dropped.
							nameValuePairs.add(new BasicNameValuePair(keys[i], httpParam.getFirst(keys[i])));
						}
						hp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					}
					else{
						//multi part
						MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						for(int i = 0; i < keys.length; i++){
							// Part names and values are URL-encoded here, while the form branch
							// leaves encoding to UrlEncodedFormEntity.
							mpe.addPart(HttpUtil.urlEncode(keys[i]), new StringBody(HttpUtil.urlEncode(httpParam.getFirst(keys[i]))));
						}
						
						mpe.addPart("file", new InputStreamBody(is, "file"));
						hp.setEntity(mpe);
					}
				}
				else if (is != null){
					//multi part
					MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					mpe.addPart("file", new InputStreamBody(is, "file"));
					hp.setEntity(mpe);
				}
				request = hp;
			}
			
			if(authHeader != null){
				request.addHeader("Authorization", authHeader);
			}
			
			if(userAgent != null){
				request.setHeader("User-Agent", userAgent);
			}
			
			// Clearing these before execute means the next request starts without the previous
			// URL, parameters, header or stream, even if this execute fails.
			url = null;
			authHeader = null;
			httpParam = null;
			is = null;
			
			HttpResponse httpResponse = httpClient.execute(request);
			
			WebResponse response = new WebResponse().setCode(httpResponse.getStatusLine().getStatusCode());
			HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
            	// The body stream is handed over unread; the caller must consume and close it, as
            	// HttpUtil.readHttpResponse does.
            	response.setContent(entity.getContent());
            }
            
            return response;
		} catch (ClientProtocolException e) {
			throw new ApiException(e);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	public WebConnection setMethod(RequestMethod method) {
		this.method = method;
		return this;
	}

	public WebConnection setAuthHeader(String value) {
		this.authHeader = value;
		return this;
	}

	public WebConnection setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public WebConnection setInputStream(InputStream is) {
		this.is = is;
		return this;
	}
	
	public void close() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
