/*
 * Checked exception for a rejected authorization. It is created with or without a message.
 */
package com.baidu.clouddriveapi.exception;

public class ClouddiskUnauthroizedException extends ClouddiskException {
	private static final long serialVersionUID = -5177491873522024393L;

	public ClouddiskUnauthroizedException() {
		super();
	}

	public ClouddiskUnauthroizedException(String message) {
		super(message);
	}
}
