/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its client SybedorAPI uses. */
package com.sybedor.openapi.exception;

public class SybedorIOException extends SybedorException {
	public SybedorIOException(String message) {
		super(message);
	}
}
