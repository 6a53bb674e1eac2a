/*
 * Fetches the SugarSync user resource with a GET authorized by the given access token and returns
 * the raw response.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class UserInfo {

	private static final String USER_INFO_API_URL = "https://api.sugarsync.com/user";

	public static HttpResponse getUserInfo(String atoken) throws IOException {
		return SugarSyncHTTPUtil.getRequest(USER_INFO_API_URL, atoken);
	}
}
