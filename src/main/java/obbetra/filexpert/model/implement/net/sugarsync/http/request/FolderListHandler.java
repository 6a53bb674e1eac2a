/*
 * Parses a folder-listing XML reply into SugarsyncFile entries. startElement records which child
 * element is open in currentTag and sets kind to 1 for a collection or 0 for a file. characters
 * stores that element's text in the matching field. endElement, on a closing collection or file,
 * builds an entry from the fields gathered so far and appends it to items, which getItems returns
 * after parsing. The fields are not reset between entries, so a value missing from one element
 * keeps the previous entry's value.
 */
package obbetra.filexpert.model.implement.net.sugarsync.http.request;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.orm.dao.SugarsyncFile;

public class FolderListHandler extends ListingHandler
{
	private int currentTag;
	private List items = new ArrayList();
	private String contents;
	private String fileData;
	
	private boolean directory;
	
	/**
	 * Set in startElement: 1 for a collection whose type is workspace, syncFolder or folder, and 0
	 * for a file; any other collection type leaves the previous value.
	 */
	private int kind; //1:collection, 0:file
	private long size;
	/**
	 * Cleared at every startElement, so it gathers all the character chunks of the current
	 * element; only displayName and size read from it.
	 */
	private StringBuilder text = new StringBuilder();
	
	private String displayName;
	private String lastModified;
	private String ref;

    /**
     * Builds a folder entry. Its time is the current clock, not a parsed value, and its deleted
     * flag takes the constructor argument.
     */
    private SugarsyncFile toCollectionEntry()
    {
    	SugarsyncFile entry = new SugarsyncFile();
    	
        entry.setName(displayName);
        entry.setContentsUrl(contents);
        entry.setRefUrl(ref);
        entry.setDeleted(directory);
        entry.setFolder(true);
        entry.setSize(size);
        entry.setLastModified(DateUtils.currentTimeMillis());
        entry.setSpecialType(kind);
       
        return entry;
    }

    /**
     * Builds a file entry whose data URL is the fileData text and whose time is parsed from the
     * lastModified text.
     */
    private SugarsyncFile toFileEntry()
    {
    	SugarsyncFile entry = new SugarsyncFile();
    	
        entry.setName(displayName);
        entry.setDataUrl(fileData);
        entry.setRefUrl(ref);
        entry.setDeleted(directory);
        entry.setSize(size);
        entry.setFolder(false);
        entry.setLastModified(DateUtils.parseTimeWithZoneOffset(lastModified, ""));
        entry.setSpecialType(kind);
        
        return entry;
    }
    
    /**
     * isDirectory ends up as the deleted flag of every entry this handler builds.
     */
    public FolderListHandler(boolean isDirectory)
    {
    	items.clear();
    	this.directory = isDirectory;
    }
    
    @Override
    public List getItems()
    {
    	return items;
    }
    
    /**
     * SAX may deliver one element's text in several chunks. displayName and size read the joined
     * buffer, so a split name is rebuilt whole. ref, contents, fileData and lastModified keep only
     * the latest chunk.
     */
    @Override
    public void characters(char[]ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        String value = new String(ch, start, length);
        text.append(value);

        switch (this.currentTag)
        {
            case TAG_DISPLAY_NAME:
            	this.displayName = text.toString();
                break;

            case TAG_REF:
            	this.ref = value;
                break;

            case TAG_CONTENTS:
                this.contents = value;
                break;

            case TAG_SIZE:
            	// Example: the chunks "12" and then "34" give text "1234", so size becomes 12 and
            	// then 1234. Whitespace-only text leaves the previous size, and non-digit text
            	// throws NumberFormatException out of the parse.
            	String digits = text.toString().trim();
            	if (digits.length() > 0)
            		this.size = Long.valueOf(digits);
                break;

            case TAG_FILE_DATA:
            	this.fileData = value;
                break;

            case TAG_LAST_MODIFY:
            	this.lastModified = value;
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        SugarsyncFile config;
        // Any closing tag stops capture, so text between elements is not written into the last
        // field.
        this.currentTag = TAG_DEFAULT;

        // Only the end of an entry element produces an item, and kind chooses between a file entry
        // and a folder entry.
        if (qName.equalsIgnoreCase("collection") || qName.equalsIgnoreCase("file"))
        {
        	switch(this.kind)
        	{
	        	case 0:
	        		config = toFileEntry();

	                break;

	        	case 1:
	        		config = toCollectionEntry();

	                break;

	        	default:
	        		
	        		if(this.kind == 1)
	        			config = toCollectionEntry();
	        		else
	        			config = null;
	        		
	        		break;
        	}
        	
        	if(config != null)
        		items.add(config);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
    	text.setLength(0);
    	if (qName.equalsIgnoreCase("collection"))
        {
    		// Every collection element needs a type attribute here, because getValue returns null
    		// when the attribute is absent.
    		if(attributes.getValue("type").equalsIgnoreCase("workspace"))
    		{
    			this.kind = 1;
            	this.currentTag = 0;
    		}
    		else if(attributes.getValue("type").equalsIgnoreCase("syncFolder"))
    		{
    			this.kind = 1;
            	this.currentTag = 0;
    		}
    		else if(attributes.getValue("type").equalsIgnoreCase("folder"))
    		{
    			this.kind = 1;
            	this.currentTag = 0;
    		}
        }
        else if (qName.equalsIgnoreCase("file"))
        {
        	this.kind = 0;
        	this.currentTag = 0;
        }
        else if (qName.equalsIgnoreCase("displayName"))
        {
        	this.currentTag = TAG_DISPLAY_NAME;
        }
        else if (qName.equalsIgnoreCase("ref"))
        {
        	this.currentTag = TAG_REF;
        }
        else if (qName.equalsIgnoreCase("contents"))
        {
            this.currentTag = TAG_CONTENTS;
        }
        else if (qName.equalsIgnoreCase("size"))
        {
            this.currentTag = TAG_SIZE;
        }
        else if (qName.equalsIgnoreCase("fileData"))
        {
        	this.currentTag = TAG_FILE_DATA;
        }
        else if (qName.equalsIgnoreCase("lastModified"))
        {
        	this.currentTag = TAG_LAST_MODIFY;
        }
        else
        {
        	this.currentTag = TAG_DEFAULT;
        }
    }
    
	/**
	 * Codes stored in currentTag; 99 and 0 match none of the capture cases in characters.
	 */
	private static final int TAG_DISPLAY_NAME = 1;
	private static final int TAG_REF = 2;
	private static final int TAG_CONTENTS = 3;
	private static final int TAG_LAST_MODIFY = 6;
	private static final int TAG_SIZE = 4;
	private static final int TAG_FILE_DATA = 5;
	private static final int TAG_DEFAULT = 99;
}
