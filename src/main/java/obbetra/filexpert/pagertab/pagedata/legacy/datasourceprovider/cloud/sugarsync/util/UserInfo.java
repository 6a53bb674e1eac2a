/*
 * Fetches the user-info resource with a GET through SugarSyncHTTPUtil, using the given
 * Authorization value.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class UserInfo {
	
	private static final String USER_INFO_API_URL = "https://api.sugarsync.com/user";
	
	public static HttpResponse getUserInfo(String authHeader) throws  IOException{
				return SugarSyncHTTPUtil.getRequest(USER_INFO_API_URL, authHeader);
	}	
}
