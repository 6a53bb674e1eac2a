/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model.types;

public class ServiceType {
	private final String namespace;
	private final String type;
	private final int version;

	public ServiceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	public String getType() {
		return type;
	}

	/** From "urn:schemas-upnp-org:service:AVTransport:1". */
	public static ServiceType valueOf(String s) {
		String[] p = s.split(":");
		return new ServiceType(p[1], p[3], Integer.parseInt(p[4]));
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":service:" + type + ":" + version;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServiceType)) {
			return false;
		}
		ServiceType t = (ServiceType) o;
		return version == t.version && namespace.equals(t.namespace) && type.equals(t.type);
	}

	@Override
	public int hashCode() {
		return (namespace + ":" + type + ":" + version).hashCode();
	}
}
