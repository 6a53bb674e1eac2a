/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.meta.LocalService;

public class AnnotationLocalServiceBinder {
	public <T> LocalService<T> read(Class<T> clazz) {
		return new LocalService<T>(clazz);
	}
}
