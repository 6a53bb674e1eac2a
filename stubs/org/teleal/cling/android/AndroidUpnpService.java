/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {
	Registry getRegistry();

	ControlPoint getControlPoint();
}
