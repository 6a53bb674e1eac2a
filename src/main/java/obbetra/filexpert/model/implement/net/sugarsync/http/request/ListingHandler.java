/*
 * Base for SAX handlers that return the list they build while parsing.
 */
package obbetra.filexpert.model.implement.net.sugarsync.http.request;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public abstract class ListingHandler extends DefaultHandler
{
	public abstract List getItems();
}
