/* Stand-in for the KDrive open API SDK (com.sybedor.openapi); the service is closed: sign-in never succeeds and every call throws. */
package com.sybedor.openapi.model;

public class SybedorUser {
	public String user_name;

	@Override
	public String toString() {
		return String.valueOf(user_name);
	}
}
