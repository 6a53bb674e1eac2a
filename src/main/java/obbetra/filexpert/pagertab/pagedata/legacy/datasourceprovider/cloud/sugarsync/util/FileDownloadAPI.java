/*
 * Downloads a file body over HTTPS with a GET that carries the given token as the Authorization
 * header. On a 200 reply it hands back the response's content stream; any other status gives null.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import obbetra.filexpert.util.NetworkUtil;

public class FileDownloadAPI {
	public static InputStream downloadFileData(String fileDataURL,	String accessToken) throws IOException {
		InputStream fileStream = null;
		HttpClient httpClient = NetworkUtil.getHttpsClient();		

		HttpGet httpGet = new HttpGet(fileDataURL);
		httpGet.addHeader("Authorization", accessToken);
		httpGet.addHeader("User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");	
						
		HttpResponse response = httpClient.execute(httpGet);
		
		// On a non-200 reply the error body is read out and released before returning null, so no
		// data stream is handed to the caller.
		if (response.getStatusLine().getStatusCode() != 200) {
			HttpEntity errorEntity = response.getEntity();
			if (errorEntity != null) errorEntity.consumeContent();
			return null;
		}
		
		HttpEntity entity = response.getEntity();
		
		// The stream is live network content; the caller reads it and must close it. Errors from
		// execute reach the caller as IOException.
		fileStream = entity.getContent();
		
		return fileStream;
	}

}
