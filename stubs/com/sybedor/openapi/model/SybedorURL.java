/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its client SybedorAPI uses. */
package com.sybedor.openapi.model;

public class SybedorURL {
	public String url;

	@Override
	public String toString() {
		return url;
	}
}
