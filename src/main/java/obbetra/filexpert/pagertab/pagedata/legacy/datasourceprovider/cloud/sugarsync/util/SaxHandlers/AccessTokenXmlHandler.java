/*
 * SAX handler that collects the text inside a USER element, matched case-insensitively, and
 * exposes it through getUserUrl.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util.SaxHandlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AccessTokenXmlHandler extends DefaultHandler {

	private String url;
	private boolean user = false;
 
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("USER")) {
			user = true;
			// The buffer is reset at each USER start, so only the last USER element's text is
			// kept. If no USER element appears, getUserUrl returns null.
			url = "";
		}
	}
 
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// All text chunks inside the USER element are joined.
		if (user) {
			url = url + new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("USER")) {
			user = false;
		}
	}
	
	public String getUserUrl() {
		return url;
	}	
}
