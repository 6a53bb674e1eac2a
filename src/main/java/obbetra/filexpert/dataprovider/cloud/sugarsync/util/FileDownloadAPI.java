/*
 * Opens a download stream for a SugarSync file-data URL, using a GET with the given authorization
 * token.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import obbetra.filexpert.util.NetworkUtil;

public class FileDownloadAPI {

	/**
	 * Only for status 200 is the live response stream returned, and the caller must read and close
	 * it. Any other status consumes the entity so the connection is released, and the method
	 * returns null.
	 */
	public static InputStream downloadFileData(String fileDataURL, String token)
			throws IOException {
		InputStream istream = null;

		HttpClient httpclient = NetworkUtil.getHttpsClient();
		HttpGet httpGet = new HttpGet(fileDataURL);
		httpGet.addHeader("Authorization", token);
		httpGet.addHeader("User-Agent",
				"Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");

		HttpResponse resp = httpclient.execute(httpGet);

		if (resp.getStatusLine().getStatusCode() == 200)
			istream = resp.getEntity().getContent();
		else {
			if (resp.getEntity() != null)
				resp.getEntity().consumeContent();
			istream = null;
		}
		return istream;
	}

	public static OutputStream uploadFileData() {
		return null;
	}

}
