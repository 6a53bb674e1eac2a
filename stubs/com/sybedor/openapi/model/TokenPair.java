/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its client SybedorAPI uses. */
package com.sybedor.openapi.model;

public class TokenPair {
	public final String key;
	public final String secret;

	public TokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
