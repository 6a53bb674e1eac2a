/*
 * SAX handler for the user-info reply. Each text chunk that starts with "https" becomes a
 * sync-folder entry, named after the element that holds it and pointing at that URL plus
 * "/contents". The text of the deleted element is also stored in the static trashFolder.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util.SaxHandlers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.SugarSyncDataProvider;

public class UserInfoXmlHandler extends SugarSyncXmlCollectionHandlerBase {

	private String elementName;

	private List<FeLogicFile> files;
	private SugarSyncDataProvider p;
	/**
	 * Static, so the value is shared by all instances and keeps the last deleted URL seen by any
	 * of them.
	 */
	public static String trashFolder;

	public UserInfoXmlHandler(SugarSyncDataProvider sp) {
		
		p = sp;
		files = new ArrayList<FeLogicFile>();
		files.clear();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String value = new String(ch, start, length);
		
		// elementName is the last tag opened. Whitespace between tags never starts with "https",
		// so it creates no entries.
		if (value.startsWith("https")) {
			FeLogicFile logicFile = p.createSugarSyncLogicFile(value + "/contents", 
								value, getDisplayName(elementName), SugarSyncDataProvider.TYPE_SUGARSYNC_SYNC_FOLDER);
			files.add(logicFile);
			
			if (elementName.equalsIgnoreCase("deleted")) {
				trashFolder = value;
			}
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		elementName = qName;
	}

	@Override
	public List<FeLogicFile> getResult() {
		return files;
	}

	private String[] mm = {"albums", "Albums", 
							"deleted", "Deleted", 
							"magicBriefcase", "Magic Briefcase", 
							"mobilePhotos", "Mobile Photos", 
							"publicLinks", "Public Links", 
							"receivedShares", "Received Shares", 
							"recentActivities", "Recent Activities", 
							"syncfolders", "Sync Folders", 
							"webArchive", "Web Archive", 
							"workspaces", "Workspaces"
						};
	
	private String getDisplayName(String elenmentName) {
		// mm holds key and label pairs, so i steps by two through the keys. For example,
		// "mobilePhotos" matches at index 6 and returns "Mobile Photos". A tag that is not listed
		// keeps its own name.
		for (int i = 0; i < mm.length - 1; i += 2) {
			if (mm[i].equalsIgnoreCase(elenmentName)) {
				return mm[i+1];
			}
		}
		return elementName;
	}
	

}
