/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.cling.support.model;

public class PersonWithRole {
	private final String name;
	private final String role;

	public PersonWithRole(String name, String role) {
		this.name = name;
		this.role = role;
	}
}
