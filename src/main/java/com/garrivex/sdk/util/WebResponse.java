/*
 * A mutable holder for a response status code and body stream; both setters return this, so a
 * response is filled in one chained expression.
 */
package com.garrivex.sdk.util;

import java.io.InputStream;

public class WebResponse {
	private int code;
	private InputStream in;

	public WebResponse setCode(int code) {
		this.code = code;
		return this;
	}

	public int getCode() {
		return this.code;
	}

	public WebResponse setContent(InputStream in) {
		this.in = in;
		return this;
	}

	public InputStream getContent() {
		return this.in;
	}
}
