/*
 * SAX handler that turns a collection listing into FeLogicFile entries. startElement records which
 * child element is open in state, and it picks the entry kind in type from each collection or file
 * element. characters stores the element's text in the matching field. endElement builds an entry
 * through the provider from the fields gathered so far and appends it to files. getResult returns
 * that list once parsing ends.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util.SaxHandlers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.SugarSyncDataProvider;

public class ContentsCollectionXmlHandler extends
		SugarSyncXmlCollectionHandlerBase {

	private String fname, refUrl, dataUrl, contentsUrl;
	private long size;
	private StringBuilder text = new StringBuilder();

	/**
	 * Holds one of the WAIT_FOR constants or UNKNOWN_ELEMENT. It decides which field receives the
	 * current text.
	 */
	private int state;
	private final static int WAIT_FOR_SUB_ELEMENTS = 0;
	private final static int WAIT_FOR_DISPLAY_NAME = 1;
	private final static int WAIT_FOR_REF = 2;
	private final static int WAIT_FOR_CONTENTS = 3;
	private final static int WAIT_FOR_SIZE = 4;
	private final static int WAIT_FOR_DATA = 5;

	private final static int UNKNOWN_ELEMENT = 99;

	// 0 = file, 1 = folder, otherwise a sync folder type from SugarSyncDataProvider
	private int type;

	private SugarSyncDataProvider p;
	private List<FeLogicFile> files;
	/**
	 * Set when a collection's type attribute matches none of the handled types. endElement then
	 * adds no entry for that collection.
	 */
	private boolean skipEntry;

	public ContentsCollectionXmlHandler(SugarSyncDataProvider sp) {
		files = new ArrayList<FeLogicFile>();
		files.clear();
		p = sp;
	}

	/**
	 * The caller's list is emptied and then filled in place, so the caller sees the parsed entries
	 * in its own list.
	 */
	public ContentsCollectionXmlHandler(List<FeLogicFile> files, SugarSyncDataProvider sp) {
		files.clear();
		this.files = files;
		p = sp;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// text is cleared at each start tag, and each chunk reassigns the field with everything
		// gathered so far. Chunks "a." and "txt" under displayName therefore leave fname as
		// "a.txt".
		String value = new String(ch, start, length);
		text.append(value);
		
		switch(state) {
		case WAIT_FOR_DISPLAY_NAME:
			fname = text.toString();
			break;
		case WAIT_FOR_REF:
			refUrl = text.toString();
			break;
		case WAIT_FOR_CONTENTS:
			contentsUrl = text.toString();
			break;
		case WAIT_FOR_SIZE:
			String digits = text.toString().trim();
			if (digits.length() > 0)
				size = Long.valueOf(digits).longValue();
			break;
		case WAIT_FOR_DATA:
			dataUrl = text.toString();
			break;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		FeLogicFile logicFile = null;
		// Resetting the state stops text that follows a closing tag from overwriting the field
		// just read.
		state = UNKNOWN_ELEMENT;
		// For example, a file element with displayName a.txt and size 42 sets type 0, so its
		// closing tag builds an entry from dataUrl, refUrl, "a.txt" and 42. Folders use
		// contentsUrl instead and carry no size.
		if ((qName.equalsIgnoreCase("collection") && !skipEntry) || qName.equalsIgnoreCase("file")) {
			switch (type) {
			case 0:
				logicFile = p.createSugarSyncLogicFile(dataUrl, refUrl, fname, size);
				break;
			case 1:
				logicFile = p.createSugarSyncLogicFile(contentsUrl, refUrl, fname);
				break;
				
			default:
				if (type == SugarSyncDataProvider.TYPE_SUGARSYNC_SYNC_FOLDER) {
					logicFile = p.createSugarSyncLogicFile(contentsUrl, refUrl, fname, type);
				}
				break;
			}

			if (logicFile != null) {
				files.add(logicFile);
			}
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing here makes the text buffer hold only the text of the element now being opened.
		text.setLength(0);

		if (qName.equalsIgnoreCase("collection")) {
			skipEntry = false;
			// Every collection element needs a type attribute, because getValue returns null
			// without one. An unmatched type gives no entry.
			if (attributes.getValue("type").equalsIgnoreCase("workspace")) {
				type = SugarSyncDataProvider.TYPE_SUGARSYNC_SYNC_FOLDER;
				state = WAIT_FOR_SUB_ELEMENTS;
			} else if (attributes.getValue("type").equalsIgnoreCase("syncFolder")) {
				type = SugarSyncDataProvider.TYPE_SUGARSYNC_SYNC_FOLDER;
				state = WAIT_FOR_SUB_ELEMENTS;
			} else if (attributes.getValue("type").equalsIgnoreCase("folder")) {
				type = 1;
				state = WAIT_FOR_SUB_ELEMENTS;
			} else {
				skipEntry = true;
			}
		} else if (qName.equalsIgnoreCase("file")) {
			type = 0;
			state = WAIT_FOR_SUB_ELEMENTS;
		} else if (qName.equalsIgnoreCase("displayName")) {
			state = WAIT_FOR_DISPLAY_NAME;
		} else if (qName.equalsIgnoreCase("ref")) {
			state = WAIT_FOR_REF;
		} else if (qName.equalsIgnoreCase("contents")) {
			state = WAIT_FOR_CONTENTS;
		} else if (qName.equalsIgnoreCase("size")) {
			state = WAIT_FOR_SIZE;
		} else if (qName.equalsIgnoreCase("fileData")) {
			state = WAIT_FOR_DATA;
		} else {
			state = UNKNOWN_ELEMENT;
		}
	}

	@Override
	public List<FeLogicFile> getResult() {
		return files;
	}
}
