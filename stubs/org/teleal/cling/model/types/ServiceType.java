/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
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
