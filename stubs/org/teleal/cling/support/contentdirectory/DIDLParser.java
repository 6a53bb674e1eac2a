/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.transport.LoopbackRouter;

/** Writes DIDL-Lite, the XML a ContentDirectory Browse answers with. */
public class DIDLParser {
	public String generate(DIDLContent content) throws Exception {
		StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (Container c : content.getContainers()) {
			open(sb.append("<container childCount=\"").append(c.getChildCount()).append('"'), c);
			sb.append("</container>");
		}
		for (Item item : content.getItems()) {
			open(sb.append("<item"), item);
			for (Res r : item.getResources()) {
				sb.append("<res protocolInfo=\"http-get:*:").append(r.getMimeType()).append(":*\" size=\"")
						.append(r.getSize()).append('"');
				if (r.getDuration() != null) {
					sb.append(" duration=\"").append(r.getDuration()).append('"');
				}
				sb.append('>').append(LoopbackRouter.escape(r.getValue())).append("</res>");
			}
			sb.append("</item>");
		}
		return sb.append("</DIDL-Lite>").toString();
	}

	/** The attributes and properties items and containers share. */
	private static void open(StringBuilder sb, DIDLObject o) {
		sb.append(" id=\"").append(LoopbackRouter.escape(o.getId())).append("\" parentID=\"")
				.append(LoopbackRouter.escape(o.getParentID())).append("\" restricted=\"")
				.append(o.isRestricted() ? 1 : 0).append("\"><dc:title>").append(LoopbackRouter.escape(o.getTitle()))
				.append("</dc:title>");
		if (o.getCreator() != null) {
			sb.append("<dc:creator>").append(LoopbackRouter.escape(o.getCreator())).append("</dc:creator>");
		}
		sb.append("<upnp:class>").append(o.getClazz().getValue()).append("</upnp:class>");
	}
}
