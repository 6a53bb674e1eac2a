/*
 * Turns each checked exception from key and certificate setup into one ClouddiskException with the
 * original as its cause. There is one constructor per source type, so callers can rethrow each
 * catch as this type.
 */
package com.baidu.clouddriveapi.exception;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class ClouddiskSSLKeyException extends ClouddiskException {
	private static final long serialVersionUID = 8292873439181563968L;

	public ClouddiskSSLKeyException(KeyManagementException e) {
		super(e);
	}
	
	public ClouddiskSSLKeyException(UnrecoverableKeyException e) {
		super(e);
	}
	
	public ClouddiskSSLKeyException(NoSuchAlgorithmException e) {
		super(e);
	}
	
	public ClouddiskSSLKeyException(KeyStoreException e) {
		super(e);
	}
	
	public ClouddiskSSLKeyException(CertificateException e){
		super(e);
	}
	
	/**
	 * Because of this overload, an IOException raised while loading a key store is reported as a
	 * key failure, not as ClouddiskIOException.
	 */
	public ClouddiskSSLKeyException(IOException e){
		super(e);
	}

}
