/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.transport;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * UPnP on loopback only. Serves the registry's local devices on 127.0.0.1: each one's description at
 * /UDN/desc.xml and its services' SOAP actions at /UDN/ServiceType/control, an action calling the service
 * object's method of that name (Browse: browse) with the request's leading arguments, its answer sent back as
 * Result. Answers SSDP M-SEARCH sent by UDP unicast to 127.0.0.1 on the first port of the system property
 * "upnp.ssdp.ports" (comma-separated, default 1900); the control point searches on all of them.
 */
public class LoopbackRouter {
	public static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private static final String TAG = "LoopbackRouter";

	private final Registry registry;
	private final HttpServer http;
	private DatagramSocket ssdp;

	public LoopbackRouter(Registry registry) throws IOException {
		this.registry = registry;
		http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		http.createContext("/", this::handle);
		http.start();
		try {
			ssdp = new DatagramSocket(new InetSocketAddress(LOOPBACK, ssdpPorts()[0]));
			Thread t = new Thread(this::answerSearches, "SSDP " + ssdp.getLocalPort());
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			Log.w(TAG, "no SSDP: " + e);
		}
	}

	public static int[] ssdpPorts() {
		String[] s = System.getProperty("upnp.ssdp.ports", "1900").split(",");
		int[] ports = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			ports[i] = Integer.parseInt(s[i].trim());
		}
		return ports;
	}

	public void shutdown() {
		http.stop(0);
		if (ssdp != null) {
			ssdp.close();
		}
	}

	private void answerSearches() {
		byte[] buf = new byte[4096];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				ssdp.receive(p);
				String msg = new String(p.getData(), 0, p.getLength(), "UTF-8");
				String st = ssdpHeaders(msg).get("ST");
				if (!msg.startsWith("M-SEARCH") || st == null) {
					continue;
				}
				for (LocalDevice d : registry.getLocalDevices()) {
					String udn = d.getIdentity().getUdn().getIdentifierString();
					boolean match = st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals("uuid:" + udn)
							|| st.equals(d.getType().toString());
					for (Service s : d.getServices()) {
						match |= st.equals(s.getServiceType().toString());
					}
					if (match) {
						byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://"
								+ LOOPBACK.getHostAddress() + ":" + http.getAddress().getPort() + "/" + udn
								+ "/desc.xml\r\nST: " + st + "\r\nUSN: uuid:" + udn + "::" + st + "\r\n\r\n").getBytes("UTF-8");
						ssdp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
					}
				}
			} catch (IOException e) {
				if (!ssdp.isClosed()) {
					Log.w(TAG, "SSDP: " + e);
				}
			}
		}
	}

	/** An SSDP message's headers by upper-case name. */
	public static Map<String, String> ssdpHeaders(String msg) {
		Map<String, String> headers = new HashMap<String, String>();
		for (String line : msg.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}

	private void handle(HttpExchange ex) throws IOException {
		// "", UDN, "desc.xml" or "", UDN, service type, "control"
		String[] path = ex.getRequestURI().getPath().split("/");
		int code = 404;
		String body = "";
		for (LocalDevice d : registry.getLocalDevices()) {
			if (path.length < 3 || !d.getIdentity().getUdn().getIdentifierString().equals(path[1])) {
				continue;
			}
			try {
				body = path.length == 3 ? description(d) : control(d, path[2], ex);
				code = 200;
			} catch (Exception e) {
				Log.w(TAG, "action failed", e);
				code = 500;
				body = envelope("http://schemas.xmlsoap.org/soap/envelope/", "Fault",
						Collections.singletonMap("faultstring", String.valueOf(e)));
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String description(LocalDevice d) {
		String udn = d.getIdentity().getUdn().getIdentifierString();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>")
				.append(d.getType()).append("</deviceType><friendlyName>").append(escape(d.getDetails().getFriendlyName()))
				.append("</friendlyName><UDN>uuid:").append(udn).append("</UDN><serviceList>");
		for (Service s : d.getServices()) {
			String type = s.getServiceType().getType();
			sb.append("<service><serviceType>").append(s.getServiceType()).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
					.append(type).append("</serviceId><controlURL>/").append(udn).append('/').append(type)
					.append("/control</controlURL></service>");
		}
		return sb.append("</serviceList></device></root>").toString();
	}

	private static String control(LocalDevice d, String type, HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Node body = f.newDocumentBuilder().parse(ex.getRequestBody())
				.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		Element action = elements(body).get(0);
		List<String> args = new ArrayList<String>();
		for (Element arg : elements(action)) {
			args.add(arg.getTextContent());
		}
		for (Service s : d.getServices()) {
			if (s.getServiceType().getType().equals(type)) {
				Object service = ((LocalService<?>) s).getManager().getImplementation();
				String name = Character.toLowerCase(action.getLocalName().charAt(0)) + action.getLocalName().substring(1);
				Method method = null;
				for (Method m : service.getClass().getMethods()) {
					int n = m.getParameterTypes().length;
					boolean strings = true;
					for (Class<?> c : m.getParameterTypes()) {
						strings &= c == String.class;
					}
					if (m.getName().equals(name) && strings && n <= args.size()
							&& (method == null || n > method.getParameterTypes().length)) {
						method = m;
					}
				}
				Object result = method.invoke(service, args.subList(0, method.getParameterTypes().length).toArray());
				return envelope(s.getServiceType().toString(), action.getLocalName() + "Response",
						Collections.singletonMap("Result", String.valueOf(result)));
			}
		}
		throw new IllegalArgumentException("no service " + type);
	}

	private static List<Element> elements(Node parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** A SOAP message calling (or answering) action of serviceType with the arguments in order. */
	public static String envelope(String serviceType, String action, Map<String, String> args) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:").append(action)
				.append(" xmlns:u=\"").append(serviceType).append("\">");
		for (Map.Entry<String, String> a : args.entrySet()) {
			sb.append('<').append(a.getKey()).append('>').append(escape(a.getValue())).append("</").append(a.getKey()).append('>');
		}
		return sb.append("</u:").append(action).append("></s:Body></s:Envelope>").toString();
	}

	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
