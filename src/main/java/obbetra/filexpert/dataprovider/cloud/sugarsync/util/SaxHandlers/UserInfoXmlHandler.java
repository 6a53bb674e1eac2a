/*
 * Turns the user-info response into top-level folder entries and records the account's username.
 * Each text chunk that starts with "https" and whose last path segment contains ":sc:" becomes a
 * kind-2 entry. Its contents URL is the value plus "/contents", and its name comes from the
 * enclosing element through nameMap. The element name is set in startElement and cleared in
 * endElement. It decides both the display name and whether the text belongs to the username.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncDataProvider;
import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncDataProvider.SugarSyncLogicFile;
import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncUtil;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;

public class UserInfoXmlHandler extends SugarSyncXmlCollectionHandlerBase {

	/**
	 * Pairs of element name then display name; for example, the element magicBriefcase is shown as
	 * Magic Briefcase.
	 */
	private String[] nameMap = { "albums", "Albums", "deleted", "Deleted",
			"magicBriefcase", "Magic Briefcase", "mobilePhotos",
			"Mobile Photos", "publicLinks", "Public Links", "receivedShares",
			"Received Shares", "recentActivities", "Recent Activities",
			"syncfolders", "Sync Folders", "webArchive", "Web Archive",
			"workspaces", "Workspaces" };
	private List<SugarSyncLogicFile> files;
	private SugarSyncDataProvider p;
    /**
     * This field is static, so the last deleted URL seen stays readable by other code after this
     * handler is gone.
     */
    public static String trashFolder;
	private String elementName;
	private StringBuilder username = new StringBuilder();

	public UserInfoXmlHandler(SugarSyncDataProvider sp) {
		p = sp;
		files = new ArrayList<SugarSyncLogicFile>();
		files.clear();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);
		if (value.startsWith("https")) {
			// Takes the segment after the final slash; for a value ending in "/abc:sc:1" the
			// segment is "abc:sc:1", which passes the check.
			String ref = value.substring(value.lastIndexOf("/") + 1);
			if (ref.contains(":sc:")) {
				boolean isRfile = false;
				// Only the deleted element sets the isRfile flag on its entry and records its URL
				// as the trash folder.
				if(elementName.equalsIgnoreCase("deleted")){
					trashFolder = value;
					isRfile = true;
				}
				SugarSyncLogicFile file = p.createSugarSyncLogicFile(value
						+ "/contents", value, getDisplayName(elementName),
						2, isRfile);
				files.add(file);
			}
		}
		// The username text is collected here; at the element end it updates the stored server
		// entry for SugarSyncUtil.uuid, and then the cache is refreshed.
		if (elementName.equalsIgnoreCase("username")) {
			username.append(value);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		elementName = qName;
		if (qName.equalsIgnoreCase("username")) {
			username.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("username")) {
			NetworkServerMgr.getInstance(FileLister.getInstance()).update(SugarSyncUtil.uuid,
					username.toString().trim());
			NetworkServerMgr.getInstance(FileLister.getInstance()).updateCache();
		}
		// Clearing the name stops whitespace between elements from being treated as part of the
		// element that just closed.
		elementName = "";
	}

	@Override
	public List<SugarSyncLogicFile> getResult() {
		return files;
	}

	private String getDisplayName(String elenmentName) {
		// Steps two at a time over the pairs, and stopping before the last index keeps i + 1 in
		// range. With no match, the current element name is returned unchanged.
		for (int i = 0; i < nameMap.length - 1; i += 2) {
			if (nameMap[i].equalsIgnoreCase(elenmentName))
				return nameMap[i + 1];
		}
		return elementName;
	}

}
