/*
 * Sends authenticated GET and POST requests to SugarSync through NetworkUtil's HTTPS client, each
 * with a fixed User-Agent, and returns the raw response. The caller checks the status and must
 * consume or close the entity.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import obbetra.filexpert.util.NetworkUtil;

public class SugarSyncHTTPUtil {

	/**
	 * send get request using sugarsync api
	 * 
	 * @param url
	 *            SugarSync Api Url to get the information
	 * @param authToken
	 *            authorization access token returned by sugarsync api
	 * */
	public static HttpResponse getRequest(String url, String authToken)
			throws IOException {

		HttpClient httpclient = NetworkUtil.getHttpsClient();
		HttpGet httpget = new HttpGet(url);
		httpget.addHeader(new BasicHeader("Authorization", authToken));
		httpget.addHeader(new BasicHeader("User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert"));
		HttpResponse resp = httpclient.execute(httpget);
		return resp;
	}
	
	/**
	 * Encodes the body as UTF-8 and sends it with the given Content-Type. The Authorization header
	 * is added only for a non-null token, so AccessToken can post its token request with null.
	 */
	public static HttpResponse postRequest(String url, String request, String requesttype, String authToken) throws IOException {
		HttpClient httpClient = NetworkUtil.getHttpsClient();
		HttpPost post = new HttpPost(url);
		StringEntity reqEntity = null;
		reqEntity = new StringEntity(request, "UTF-8");
		if(authToken != null)
			post.addHeader("Authorization", authToken);
		post.addHeader("User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");
		post.addHeader("Content-Type", requesttype);
		post.setEntity(reqEntity);
		HttpResponse resp = httpClient.execute(post);
		return resp;
	}
	
	

}
