/*
 * Parses a SugarSync contents listing into SugarSyncLogicFile entries through a small state
 * machine. startElement clears the text buffer and picks a state from the element name. characters
 * appends to the buffer and copies the text so far into the field for that state. endElement drops
 * back to the unknown state and, on closing a file or an accepted collection, asks the provider to
 * build an entry from the collected fields. The fields keep their values from one entry to the
 * next, since nothing clears them when a new entry starts.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncDataProvider;
import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncDataProvider.SugarSyncLogicFile;

public class ContentsCollectionXmlHandler extends
		SugarSyncXmlCollectionHandlerBase {
	private int state;
	private static final int WAIT_FOR_SUB_ELEMENTS = 0;
	private static final int WAIT_FOR_DISPLAY_NAME = 1;
	private static final int WAIT_FOR_REF = 2;
	private static final int WAIT_FOR_CONTENTS = 3;
	private static final int WAIT_FOR_SIZE = 4;
	private static final int WAIT_FOR_DATA = 5;
	private static final int UNKNOWN_ELEMENT = 99;
	private String contentsUrl;
	private String dataUrl;
	private String refUrl;
	private String fname;
	private long size;
	private StringBuilder text = new StringBuilder();
	/**
	 * Entry kind: 0 for a file, 1 for a folder, 2 for a workspace or sync folder. These values
	 * coincide with state constants but are compared here only as kinds.
	 */
	private int type;
	private List<SugarSyncLogicFile> files = new ArrayList<SugarSyncLogicFile>();
	private SugarSyncDataProvider p;
	private boolean isRfile;
	/**
	 * Set at each collection start; it is true for collection types that produce no entry.
	 */
	private boolean skipEntry;
	/**
	 * The isrfile flag is passed to every entry this handler creates.
	 */
	public ContentsCollectionXmlHandler(SugarSyncDataProvider sp, boolean isrfile) {
		files.clear();
		isRfile = isrfile;
		p = sp;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		text.append(value);
		switch (state) {
		case WAIT_FOR_DISPLAY_NAME:
			fname = text.toString();
			break;
		case WAIT_FOR_REF:
			refUrl = text.toString();
			break;
		case WAIT_FOR_CONTENTS:
			contentsUrl = text.toString();
			break;
		// The size is reparsed from the whole buffer on each chunk, so text split as "12" then
		// "34" first sets 12 and then 1234.
		case WAIT_FOR_SIZE:
			// Long.valueOf throws NumberFormatException if the size text is not numeric.
			String digits = text.toString().trim();
			if (digits.length() > 0)
				size = Long.valueOf(digits);
			break;
			
		case WAIT_FOR_DATA:
			dataUrl = text.toString();
			break;
		default:
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		SugarSyncLogicFile f = null;
		// Resetting the state stops text after a closing tag from being copied into the field just
		// filled. For example, after a display name "A", the following newline would otherwise
		// turn it into "A\n".
		state = UNKNOWN_ELEMENT;
		if ((qName.equalsIgnoreCase("collection") && !skipEntry)
				|| qName.equalsIgnoreCase("file")) {
			switch (type) {
			// A file entry passes the data URL and size. Folders pass the contents URL without a
			// size, and workspaces or sync folders pass the contents URL plus the kind.
			case WAIT_FOR_SUB_ELEMENTS:
				f = p.createSugarSyncLogicFile(dataUrl, refUrl, fname, size, isRfile);
				break;
			case 1:
				f = p.createSugarSyncLogicFile(contentsUrl, refUrl, fname, isRfile);
				break;
			default:
				if (type == 2) {
					f = p.createSugarSyncLogicFile(contentsUrl, refUrl, fname,
							type, isRfile);
				}
				break;
			}
			if (f != null)
				files.add(f);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing the buffer here limits it to the text of the element just opened.
		text.setLength(0);
		if (qName.equalsIgnoreCase("collection")) {
			skipEntry = false;
			// Every collection element must carry a type attribute. Types other than these three
			// give no entry.
			if (attributes.getValue("type").equalsIgnoreCase("workspace")) {
				type = 2;
				state = WAIT_FOR_SUB_ELEMENTS;
			} else if (attributes.getValue("type").equalsIgnoreCase(
					"syncFolder")) {
				type = 2;
				state = WAIT_FOR_SUB_ELEMENTS;
			} else if (attributes.getValue("type").equalsIgnoreCase("folder")) {
				type = 1;
				state = WAIT_FOR_SUB_ELEMENTS;
			} else {
				skipEntry = true;
			}
		} else if (qName.equalsIgnoreCase("file")) {
			type = 0;;
			state = WAIT_FOR_SUB_ELEMENTS;
		} else if (qName.equalsIgnoreCase("displayName"))
			state = WAIT_FOR_DISPLAY_NAME;
		else if (qName.equalsIgnoreCase("ref"))
			state = WAIT_FOR_REF;
		else if (qName.equalsIgnoreCase("contents"))
			state = WAIT_FOR_CONTENTS;
		else if (qName.equalsIgnoreCase("size"))
			state = WAIT_FOR_SIZE;
		else if (qName.equalsIgnoreCase("fileData"))
			state = WAIT_FOR_DATA;
		else
			state = UNKNOWN_ELEMENT;
	}

	@Override
	public List<SugarSyncLogicFile> getResult() {
		return files;
	}

}
