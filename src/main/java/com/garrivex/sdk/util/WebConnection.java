/*
 * A fluent HTTP request contract: each setter returns the connection so calls chain, and
 * sendRequest returns status and body as a WebResponse or throws ApiException.
 */
package com.garrivex.sdk.util;

import com.garrivex.sdk.exception.ApiException;

import java.io.InputStream;

public interface WebConnection {
	public WebConnection setUserAgent(String name);

	public WebConnection setHttpParam(HttpParam param);

	public WebConnection setTargetUrl(String url);

	public WebConnection setAuthHeader(String authHeader);

	public WebConnection setInputStream(InputStream in);

	public WebConnection setMethod(RequestMethod m);

	public WebResponse sendRequest() throws ApiException;

	public void close();
}
