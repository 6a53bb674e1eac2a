/*
 * Base checked exception for the API. Every other exception type in this package extends it,
 * directly or through ClouddiskIOException, so callers can catch all API failures here.
 */
package com.baidu.clouddriveapi.exception;

/**
 * @description: 异常封装
 */
public class ClouddiskException extends Exception {
	private static final long serialVersionUID = 4535690001000682827L;

	public ClouddiskException() {
		super();
	}

	public ClouddiskException(String detailMessage) {
		super(detailMessage);
	}

	public ClouddiskException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ClouddiskException(Throwable throwable) {
		super(throwable);
	}
}
