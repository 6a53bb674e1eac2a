package obbetra.filexpert.dataprovider.cloud.sugarsync.util;

import java.io.IOException;

import org.apache.http.HttpResponse;

/** Creates an empty file entry in a SugarSync folder; the reply's Location header names the new file. */
public class FileCreation {

	private static final String CREATE_FILE_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<file><displayName>%s</displayName><mediaType>%s</mediaType></file>";

	public static HttpResponse createFile(String folderUrl, String displayName, String mediaType, String accessToken)
			throws IOException {
		String request = String.format(CREATE_FILE_REQUEST_TEMPLATE, displayName, mediaType);
		return SugarSyncHTTPUtil.postRequest(folderUrl, request, "application/xml", accessToken);
	}
}
