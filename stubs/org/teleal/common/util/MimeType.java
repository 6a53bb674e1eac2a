/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.common.util;

public class MimeType {
	private final String type;
	private final String subtype;

	public MimeType(String type, String subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	@Override
	public String toString() {
		return type + "/" + subtype;
	}
}
