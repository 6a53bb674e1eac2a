/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model.types;

public class DeviceType {
	private final String namespace;
	private final String type;
	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	/** From "urn:schemas-upnp-org:device:MediaRenderer:1". */
	public static DeviceType valueOf(String s) {
		String[] p = s.split(":");
		return new DeviceType(p[1], p[3], Integer.parseInt(p[4]));
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":device:" + type + ":" + version;
	}
}
