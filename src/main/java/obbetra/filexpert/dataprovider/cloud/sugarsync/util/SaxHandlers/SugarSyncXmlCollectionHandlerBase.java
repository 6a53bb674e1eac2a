/*
 * Common type for SAX handlers that turn a SugarSync XML response into SugarSyncLogicFile entries,
 * read through getResult once parsing ends.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncDataProvider.SugarSyncLogicFile;

public abstract class SugarSyncXmlCollectionHandlerBase extends DefaultHandler {
	public abstract List<SugarSyncLogicFile> getResult();
}
