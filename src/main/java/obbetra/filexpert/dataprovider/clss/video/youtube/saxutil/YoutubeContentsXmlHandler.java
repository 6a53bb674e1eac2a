/*
 * Parses a YouTube Atom-style XML feed with SAX and turns each entry into a YoutubeLogicFile.
 * startElement picks a state from the element name and clears the text buffer, and it reads
 * attribute-only values such as the thumbnail, content and self links. characters stores the
 * gathered text into the field chosen by that state. endElement resets the state and, at each
 * entry end, builds a file from the collected fields and clears them for the next entry. The built
 * files collect in a list that getResult returns.
 */
package obbetra.filexpert.dataprovider.clss.video.youtube.saxutil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import obbetra.filexpert.dataprovider.clss.video.youtube.YoutubePageData;

public class YoutubeContentsXmlHandler extends YouTubeXmlCollectionHandlerBase
{
	/**
	 * Parser states: each WAIT_FOR_* value names the field that the current element's text goes
	 * into. WAIT_FOR_SUB_ELEMENTS and UNKNOWN_ELEMENT both make characters store nothing.
	 */
	private static final int WAIT_FOR_DISPLAY_NAME = 1;
	private static final int WAIT_FOR_UPLOADTIME = 2;
	private static final int WAIT_FOR_PLAYLIST_ID = 3;
	private static final int WAIT_FOR_SUB_ELEMENTS = 0;
	private static final int WAIT_FOR_THUMBNAIL = 4;
	private static final int WAIT_FOR_VIDEO_ID = 5;
	private static final int WAIT_FOR_PUBLISHTIME = 6;
	private static final int WAIT_FOR_TITLE = 7;
	private static final int UNKNOWN_ELEMENT = 99;


	private YoutubePageData youtubePage;
	private List<YoutubePageData.YoutubeLogicFile> youtubeFiles;

	/**
	 * Per-entry values. They are cleared only when an entry ends, so values met before the first
	 * entry stay set until then.
	 */
	private String name;
	private String playListId;
	private String uploadTime;
	private String thumbnail;
	private String contentUrl;
	private String selfUrl;
	private String videoId;
	private String publishTime;
	private String title;

	private int state;

	/**
	 * Text of the current element. startElement empties it.
	 */
	private StringBuilder text = new StringBuilder();

	public YoutubeContentsXmlHandler(YoutubePageData ypd)
	{
		youtubePage = ypd;
		youtubeFiles = new ArrayList<YoutubePageData.YoutubeLogicFile>();
		youtubeFiles.clear();
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		// Text is gathered from the start of the current element, so an element's text that
		// arrives over several calls is kept whole.
		text.append(ch, start, length);
		// The field is overwritten with the whole text so far, so the last call for an element
		// leaves its complete text.
		String value = text.toString();
		
		switch (state)
		{
			case WAIT_FOR_DISPLAY_NAME:
				name = value;
				break;
			case WAIT_FOR_UPLOADTIME:
				uploadTime = value;
				break;
			case WAIT_FOR_PLAYLIST_ID:
				playListId = value;
				break;
			case WAIT_FOR_THUMBNAIL:
				thumbnail = value;
				break;
			case WAIT_FOR_VIDEO_ID:
				videoId = value;
				break;
			case WAIT_FOR_PUBLISHTIME:
				// Only the part before the first "T" is kept, so "xxTyy" gives "xx". Text with no
				// "T" leaves publishTime unchanged.
				if (value.contains("T"))
				{
					publishTime = value.substring(0, value.indexOf("T"));
				}
				
				break;
			case WAIT_FOR_TITLE:
				title = value;
				break;
			default:
				break;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// Resetting here stops whitespace between the closing tag and the next element from
		// overwriting the field just read.
		state = WAIT_FOR_SUB_ELEMENTS;
		YoutubePageData.YoutubeLogicFile youtubeFile = null;
		if (qName.equalsIgnoreCase("entry"))
		{
			// A video id marks a video entry (last argument 0). Otherwise a playlist id marks a
			// playlist entry (1). An entry with neither adds nothing, but its fields are still
			// cleared.
			if (videoId != null)
			{
				youtubeFile = youtubePage.createYoutubeLogicFile(name, playListId,
						uploadTime, thumbnail, contentUrl, selfUrl, videoId,
						publishTime ,title, 0);
			}
			else if (playListId != null)
			{
				youtubeFile = youtubePage.createYoutubeLogicFile(name, playListId,
						uploadTime, thumbnail, contentUrl, selfUrl, videoId,
						publishTime, title, 1);
			}

			// reset strings
			name = null;
			uploadTime = null;
			playListId = null;
			thumbnail = null;
			contentUrl = null;
			selfUrl = null;
			videoId = null;
			publishTime = null;
			title = null;
			
		}
		if (youtubeFile != null)
		{
			youtubeFiles.add(youtubeFile);
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		text.setLength(0);
		if (qName.equalsIgnoreCase("updated"))
		{
			state = WAIT_FOR_UPLOADTIME;
		}
		else if (qName.equalsIgnoreCase("published"))
		{
			state = WAIT_FOR_PUBLISHTIME;
		}
		else if (qName.equalsIgnoreCase("name"))
		{
			state = WAIT_FOR_DISPLAY_NAME;
		}
		else if (qName.equalsIgnoreCase("media:thumbnail"))
		{
			state = WAIT_FOR_SUB_ELEMENTS;
			// Only the thumbnail whose yt:name is "default" is kept, so other sizes in the same
			// entry never replace it.
			if ("default".equalsIgnoreCase(attributes.getValue("yt:name")))
			{
				thumbnail = attributes.getValue("url");
			}
		}
		else if (qName.equalsIgnoreCase("yt:playlistId"))
		{
			state = WAIT_FOR_PLAYLIST_ID;
		}
		else if (qName.equalsIgnoreCase("content"))
		{
			state = WAIT_FOR_SUB_ELEMENTS;
			contentUrl = attributes.getValue("src");
		}
		else if (qName.equalsIgnoreCase("link"))
		{
			state = WAIT_FOR_SUB_ELEMENTS;
			if ("self".equalsIgnoreCase(attributes.getValue("rel")))
			{
				selfUrl = attributes.getValue("href");
			}
		}
		else if (qName.equalsIgnoreCase("yt:videoid"))
		{
			state = WAIT_FOR_VIDEO_ID;
		}
		else if (qName.equalsIgnoreCase("title"))
		{
			// title and media:title fill the same field, so whichever text comes last in the entry
			// wins.
			state = WAIT_FOR_TITLE;
		}
		else if (qName.equalsIgnoreCase("media:title"))
		{
			state = WAIT_FOR_TITLE;
		}
		else
		{
			state = UNKNOWN_ELEMENT;
		}
	}

	@Override
	public List<YoutubePageData.YoutubeLogicFile> getResult()
	{
		// Returns the handler's own list, which keeps growing if parsing goes on.
		return youtubeFiles;
	}
}
