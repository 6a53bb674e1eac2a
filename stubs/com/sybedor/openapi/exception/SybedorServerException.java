/* Stand-in for the KDrive open API SDK (com.sybedor.openapi); the service is closed: sign-in never succeeds and every call throws. */
package com.sybedor.openapi.exception;

public class SybedorServerException extends SybedorException {
	public SybedorServerException(String message) {
		super(message);
	}
}
