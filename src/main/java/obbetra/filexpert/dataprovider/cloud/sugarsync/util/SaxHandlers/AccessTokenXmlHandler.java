package obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Once a user element starts, the flag is never cleared, so url keeps the last text chunk seen
 * after it. A value split across characters() calls keeps only its final piece.
 */
public class AccessTokenXmlHandler extends DefaultHandler {
	private boolean user = false;
	private String url;
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (qName.equalsIgnoreCase("USER"))
			user = true;
		}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		
		if (user) {
			url = new String(ch, start, length);
		}
	}
	public String getUserUrl() {
		return url;
	}
}
