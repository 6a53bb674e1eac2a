/*
 * Sends an authorized GET and returns the body stream only for status 200; any other status gives
 * null.
 */
package obbetra.filexpert.model.implement.net.sugarsync2;

import okhttp3.Response;

import java.io.InputStream;

import obbetra.filexpert.util2.HttpUtils;

public class SugarSyncFetcher 
{
	public static InputStream fetchStream(String url, String authorization) 
	{		
		Response response = HttpUtils.syncGet(url, 
									new String[] { "Authorization", authorization, "User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert" });
		
		return response.code() != 200 ? null : response.body().byteStream();
	}
}
