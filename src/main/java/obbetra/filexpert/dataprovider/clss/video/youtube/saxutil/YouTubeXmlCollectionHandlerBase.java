/*
 * Abstract SAX handler base: subclasses parse a YouTube XML feed and expose the parsed entries
 * through getResult.
 */
package obbetra.filexpert.dataprovider.clss.video.youtube.saxutil;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

import obbetra.filexpert.dataprovider.clss.video.youtube.YoutubePageData;

public abstract class YouTubeXmlCollectionHandlerBase extends DefaultHandler
{
	public abstract List<YoutubePageData.YoutubeLogicFile> getResult();
}
