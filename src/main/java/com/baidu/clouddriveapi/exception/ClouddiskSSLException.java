/*
 * Wraps an SSLException as a ClouddiskIOException, so a handler for I/O errors also catches SSL
 * failures.
 */
package com.baidu.clouddriveapi.exception;

import javax.net.ssl.SSLException;

public class ClouddiskSSLException extends ClouddiskIOException {

	private static final long serialVersionUID = 1L;

	public ClouddiskSSLException(SSLException e) {
		super(e);
	}

}
