package obbetra.filexpert.model.implement.net.sugarsync2;

import d.aa;
import d.ab;
import d.u;

import obbetra.filexpert.util2.HttpUtils;

public class SugarSyncHttp 
{
	public static ab post(String url, String content, String contenType, String authorization) 
	{		
		ab response = HttpUtils.syncPut(url, authorization == null ? 
											new String[] { "User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert", 
															"Content-Type", contenType } :
											new String[] { "Authorization", authorization, "User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert", 
															"Content-Type", contenType }, 
											aa.a(u.a("application/xml; charset=utf-8"), content));
		
		return response;
	}
}
