/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.registry.Registry;

/** Finds nothing: there is no network stack, so no remote device ever answers. */
public class ControlPoint {
	private final Registry registry;

	public ControlPoint(Registry registry) {
		this.registry = registry;
	}

	public void search() {
	}

	/** No renderer can be reached, so every action fails. */
	public void execute(ActionCallback callback) {
		callback.failure(null, null, "No UPnP stack");
	}
}
