/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.cling.model.types;

import java.util.UUID;

public class UDN {
	private final String identifierString;

	public UDN(String identifierString) {
		this.identifierString = identifierString;
	}

	/** Same salt on the same machine gives the same UDN. */
	public static UDN uniqueSystemIdentifier(String salt) {
		String host = System.getProperty("os.name") + System.getProperty("user.name") + salt;
		return new UDN(UUID.nameUUIDFromBytes(host.getBytes()).toString());
	}

	public String getIdentifierString() {
		return identifierString;
	}
}
