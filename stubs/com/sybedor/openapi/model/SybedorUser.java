/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its client SybedorAPI uses. */
package com.sybedor.openapi.model;

public class SybedorUser {
	public String user_name;

	@Override
	public String toString() {
		return String.valueOf(user_name);
	}
}
