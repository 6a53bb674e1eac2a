/*
 * Base for SAX handlers that parse a listing into FeLogicFile entries and return them through
 * getResult.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util.SaxHandlers;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;

public abstract class SugarSyncXmlCollectionHandlerBase extends DefaultHandler {
	
	public abstract List<FeLogicFile> getResult();
}
