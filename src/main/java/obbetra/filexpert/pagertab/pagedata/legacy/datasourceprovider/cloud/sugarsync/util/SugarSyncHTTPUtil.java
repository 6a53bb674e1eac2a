/*
 * Builds and runs HTTPS requests that carry the client User-Agent header. getRequest sends a GET
 * with an Authorization header. postRequest sends a UTF-8 string body with a caller-chosen
 * Content-Type. Both return the raw response and leave status checks and body handling to the
 * caller.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import obbetra.filexpert.util.NetworkUtil;

public class SugarSyncHTTPUtil {
	public static HttpResponse getRequest(String url, String header)
			throws IOException {
		HttpClient httpclient = NetworkUtil.getHttpsClient();
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader(new BasicHeader("Authorization", header));
		httpGet.addHeader(new BasicHeader("User-Agent",
				"Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert"));
		
		// IOExceptions from execute reach the caller, and the response body is left unread.
		return httpclient.execute(httpGet);
	}

	public static HttpResponse postRequest(String url, String packed,
			String respType, String authHead) throws IOException {

		HttpClient httpClient = NetworkUtil.getHttpsClient();
		
		HttpPost httpPost = new HttpPost(url);
		// The body is encoded as UTF-8. The Content-Type header is set separately from respType.
		StringEntity re = new StringEntity(packed, "UTF-8");
		// A null authHead sends the request without an Authorization header.
		if (authHead != null)
			httpPost.addHeader("Authorization", authHead);
		httpPost.addHeader("User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");
		httpPost.addHeader("Content-Type", respType);
		httpPost.setEntity(re);
		return httpClient.execute(httpPost);
	}

}
