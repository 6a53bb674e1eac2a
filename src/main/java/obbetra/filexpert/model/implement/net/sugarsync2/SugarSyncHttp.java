/*
 * Sends an XML body through HttpUtils.syncPut and returns the raw response for the caller to
 * check. The Authorization header is added only when authorization is non-null. The body's media
 * type is fixed to UTF-8 application/xml, whatever contenType puts in the header.
 */
package obbetra.filexpert.model.implement.net.sugarsync2;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;

import obbetra.filexpert.util2.HttpUtils;

public class SugarSyncHttp 
{
	public static Response post(String url, String content, String contenType, String authorization) 
	{		
		Response response = HttpUtils.syncPut(url, authorization == null ? 
											new String[] { "User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert", 
															"Content-Type", contenType } :
											new String[] { "Authorization", authorization, "User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert", 
															"Content-Type", contenType }, 
											RequestBody.create(MediaType.parse("application/xml; charset=utf-8"), content));
		
		return response;
	}
}
