/*
 * Keeps the text of limit and usage elements and gathers all text inside a user element into href;
 * callers read the getters after parsing.
 */
package obbetra.filexpert.model.implement.net.sugarsync.http.request;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class QuotaXmlHandler extends DefaultHandler
{
	 private boolean inUser;
     private String href;
     private String limit;
     private String usage;
     private String currentTag;

     public String getHref()
     {
    	 return href;
     }

     public String getLimit()
     {
    	 return limit;
     }

     public String getUsage()
     {
    	 return usage;
     }
     
     @Override
     public void characters(char[] ch, int start, int length)
     {
     	// href starts empty at each user start tag and grows with every chunk until user closes,
     	// including the text of nested elements.
     	if(inUser)
     		href = href + new String(ch, start, length);
     	
     	// limit and usage keep only the last chunk delivered for their element.
     	if(currentTag.equalsIgnoreCase("limit"))
     		limit = new String(ch, start, length);
     	
     	if(currentTag.equalsIgnoreCase("usage"))
     		usage = new String(ch, start, length);
     }

     @Override
     public void startElement(String uri, String localName, String qName, Attributes attributes)
     {
    	 if(qName.equalsIgnoreCase("USER"))
    	 {
    		 inUser = true;
    		 href = "";
    	 }
    	 
    	 currentTag = qName;
     }

     @Override
     public void endElement(String uri, String localName, String qName)
     {
    	 if(qName.equalsIgnoreCase("USER"))
    		 inUser = false;
    	 currentTag = "";
     }
}
