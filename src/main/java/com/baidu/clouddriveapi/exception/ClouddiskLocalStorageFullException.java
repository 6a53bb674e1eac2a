/*
 * Checked exception for a full local storage. It carries no message or data.
 */
package com.baidu.clouddriveapi.exception;

public class ClouddiskLocalStorageFullException extends ClouddiskException {
	private static final long serialVersionUID = 2758831357256592811L;

	public ClouddiskLocalStorageFullException() {
		super();
	}

}
