/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.controlpoint;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.LoopbackRouter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Searches by SSDP on loopback (LoopbackRouter's ports) and calls remote services' actions by SOAP. */
public class ControlPoint {
	private static final String TAG = "ControlPoint";
	private final Registry registry;

	public ControlPoint(Registry registry) {
		this.registry = registry;
	}

	/**
	 * Sends M-SEARCH ssdp:all; the devices that answer within the MX second, read from their description, are in
	 * the registry when this returns.
	 */
	public void search() {
		Set<String> locations = new LinkedHashSet<String>();
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(LoopbackRouter.LOOPBACK, 0))) {
			byte[] msg = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
					+ "ST: ssdp:all\r\n\r\n").getBytes("UTF-8");
			for (int port : LoopbackRouter.ssdpPorts()) {
				socket.send(new DatagramPacket(msg, msg.length, LoopbackRouter.LOOPBACK, port));
			}
			socket.setSoTimeout(1000);
			byte[] buf = new byte[4096];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String location = LoopbackRouter.ssdpHeaders(new String(p.getData(), 0, p.getLength(), "UTF-8"))
						.get("LOCATION");
				if (location != null) {
					locations.add(location);
				}
			}
		} catch (SocketTimeoutException e) {
			// no more answers
		} catch (IOException e) {
			Log.w(TAG, "search: " + e);
		}
		for (String location : locations) {
			try {
				registry.addDevice(read(new URL(location)));
			} catch (Exception e) {
				Log.w(TAG, "unreadable description " + location + ": " + e);
			}
		}
	}

	private static RemoteDevice read(URL location) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(location.toString());
		Element device = (Element) doc.getElementsByTagName("device").item(0);
		NodeList list = device.getElementsByTagName("service");
		RemoteService[] services = new RemoteService[list.getLength()];
		for (int i = 0; i < services.length; i++) {
			Element s = (Element) list.item(i);
			services[i] = new RemoteService(ServiceType.valueOf(text(s, "serviceType")), new URL(location, text(s, "controlURL")));
		}
		return new RemoteDevice(new DeviceIdentity(new UDN(text(device, "UDN").replaceFirst("^uuid:", ""))),
				DeviceType.valueOf(text(device, "deviceType")), new DeviceDetails(text(device, "friendlyName"), null, null),
				services);
	}

	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/** Posts the action to its service's control URL on a thread of its own; an answer 200 is success. */
	public void execute(final ActionCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActionInvocation invocation = callback.getActionInvocation();
				RemoteService service = (RemoteService) invocation.getService();
				try {
					HttpURLConnection c = (HttpURLConnection) service.getControlURL().openConnection();
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
					c.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + invocation.getActionName() + "\"");
					try (OutputStream out = c.getOutputStream()) {
						out.write(LoopbackRouter.envelope(service.getServiceType().toString(), invocation.getActionName(),
								invocation.getInput()).getBytes("UTF-8"));
					}
					int code = c.getResponseCode();
					c.disconnect();
					if (code == HttpURLConnection.HTTP_OK) {
						callback.success(invocation);
					} else {
						callback.failure(invocation, null, "HTTP " + code);
					}
				} catch (IOException e) {
					callback.failure(invocation, null, e.toString());
				}
			}
		}, "UPnP " + callback.getActionInvocation().getActionName()).start();
	}
}
