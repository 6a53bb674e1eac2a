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
		}
	}
 
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The flag is never cleared, so any text after the first USER element, even in later
		// elements, replaces url.
		if (user) {
			url = new String(ch, start, length);
		}
	}
	
	public String getUserUrl() {
		return url;
	}	
}
