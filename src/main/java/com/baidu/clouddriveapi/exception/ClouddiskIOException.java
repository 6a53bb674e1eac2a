/*
 * Wraps an IOException, or a plain message, as a ClouddiskException. ClouddiskSSLException extends
 * it for SSL failures.
 */
package com.baidu.clouddriveapi.exception;

import java.io.IOException;

public class ClouddiskIOException extends ClouddiskException {
	private static final long serialVersionUID = 2594626230125290845L;

	public ClouddiskIOException(IOException e) {
		super(e);
	}
	
	public ClouddiskIOException(String detailMessage) {
		super(detailMessage);
	}
}
