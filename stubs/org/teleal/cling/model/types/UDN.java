/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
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
