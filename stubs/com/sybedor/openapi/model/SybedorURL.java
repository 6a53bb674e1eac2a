/* Stand-in for the KDrive open API SDK (com.sybedor.openapi); the service is closed: sign-in never succeeds and every call throws. */
package com.sybedor.openapi.model;

public class SybedorURL {
	public String url;

	@Override
	public String toString() {
		return url;
	}
}
