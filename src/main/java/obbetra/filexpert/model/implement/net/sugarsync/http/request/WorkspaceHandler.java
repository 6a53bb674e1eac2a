/*
 * Turns the user-info XML reply into one folder entry for each element whose text is a URL.
 * startElement remembers the current element name. characters, for text starting with https,
 * builds a SugarsyncFile named by the readable label for that element, with a contents URL of the
 * text plus "/contents". The URL found under the deleted element is also kept in the static
 * deletedUrl.
 */
package obbetra.filexpert.model.implement.net.sugarsync.http.request;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.orm.dao.SugarsyncFile;

public class WorkspaceHandler extends ListingHandler
{
	private List entries = new ArrayList();
    private String currentTag;
    /**
     * Flat pairs: each even index holds an element name, and the next index holds its display
     * label.
     */
    private String[] labelPairs = new String[]{ "albums", "Albums", "deleted", "Deleted",
                                                "magicBriefcase", "Magic Briefcase", "mobilePhotos", "Mobile Photos",
                                                "publicLinks", "Public Links", "receivedShares", "Received Shares",
                                                "recentActivities", "Recent Activities", "syncfolders", "Sync Folders",
                                                "webArchive", "Web Archive", "workspaces", "Workspaces" };
    /**
     * Static, so it holds the last deleted URL seen by any instance.
     */
    public static String deletedUrl;
    
    public WorkspaceHandler()
    {
    	entries.clear();
    }
    
    /**
     * Steps by two through the pairs and matches case-insensitively. For example, "syncfolders"
     * yields "Sync Folders", and an unknown name is returned unchanged.
     */
    private String toDisplayName(String label)
    {
    	String value = label;
    	
    	for(int i = 0; i < labelPairs.length - 1; i+=2)
    	{
    		if(labelPairs[i].equalsIgnoreCase(label))
    		{
    			value = labelPairs[i + 1];
    			
    			break;
    		}
    	}
    	
    	return value;
    }
    
    private SugarsyncFile buildEntry(String collectionContents, String collectionUrl, String collectionName, boolean isDeleted)
    {
    	SugarsyncFile entry = new SugarsyncFile();
        entry.setName(collectionName);
        entry.setContentsUrl(collectionContents);
        entry.setRefUrl(collectionUrl);
        entry.setDataUrl(collectionUrl);
        entry.setDeleted(isDeleted);
        entry.setFolder(true);
        entry.setType("folder");
        entry.setLastModified(DateUtils.currentTimeMillis());
        entry.setSpecialType(1);

        return entry;
    }

	@Override
	public List getItems() 
	{
		return entries;
	}
	
	@Override
    public void characters(char[] ch, int start, int length)
    {
        String url = new String(ch, start, length);
        
        // Only text chunks that begin with https become entries; any other text is ignored.
        if (url.startsWith("https") && url.substring(url.lastIndexOf("/") + 1).contains(""))
        {
            boolean isDeleted = false;

            if (currentTag.equalsIgnoreCase("deleted"))
            {
            	deletedUrl = url;
                isDeleted = true;
            }

            // Example: text U under webArchive gives the name "Web Archive", the contents URL U +
            // "/contents", and U as both ref and data URL.
            SugarsyncFile entry = buildEntry(url + "/contents", url, toDisplayName(currentTag), isDeleted);

            entries.add(entry);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        currentTag = qName;
    }
}
