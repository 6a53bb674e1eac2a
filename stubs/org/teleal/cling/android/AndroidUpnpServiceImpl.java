/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {
	private final Registry registry = new Registry();
	private final ControlPoint controlPoint = new ControlPoint(registry);

	protected class Binder extends android.os.Binder implements AndroidUpnpService {
		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}
	}

	private final Binder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The local devices are no longer served. */
	@Override
	public void onDestroy() {
		registry.shutdown();
		super.onDestroy();
	}
}
