/*
 * Extracts the text of the user element from the authorization response, which AccessToken stores
 * as the user URL. getUserUrl returns null if no user element was seen.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the user element, joining all characters() chunks until the element
 * ends.
 */
public class AccessTokenXmlHandler extends DefaultHandler {
	private boolean user = false;
	private String url;
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (qName.equalsIgnoreCase("USER")) {
			user = true;
			// Opening a new user element discards the text of an earlier one, so the last user
			// element wins.
			url = "";
		}
		}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		
		if (user) {
			url = url + new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equalsIgnoreCase("USER"))
			user = false;
	}
	public String getUserUrl() {
		return url;
	}
}
