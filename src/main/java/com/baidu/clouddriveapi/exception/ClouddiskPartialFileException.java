/*
 * Reports a transfer that stopped early, with the number of bytes moved and the expected total as
 * public final fields.
 */
package com.baidu.clouddriveapi.exception;

public class ClouddiskPartialFileException extends ClouddiskException {
	private static final long serialVersionUID = 2L;
	public final long bytesTransferred;
	public final long bytesTotal;
	
	public ClouddiskPartialFileException(long transferred, long bytestotal) {
		bytesTransferred = transferred;
		bytesTotal = bytestotal;
	}
}
