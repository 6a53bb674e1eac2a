/*
 * Maps an integer provider code to OAuth client settings and to the browser URL that starts
 * authorization for that provider. getWebUrl dispatches on the code to a provider-specific URL
 * builder. For code 12544 and any unmatched code, it builds the DropboxClient URL from the appKey
 * that getOAuthConfig returns for the same code.
 */
package obbetra.filexpert.model.implement.net.auth;

import com.orhanobut.logger.Logger;

import obbetra.filexpert.model.implement.net.auth.token.DropboxSecondaryToken;
import obbetra.filexpert.model.implement.net.box.BoxApi;
import obbetra.filexpert.model.implement.net.dropbox.DropboxClient;
import obbetra.filexpert.model.implement.net.googledrive.GoogleDriveApi;
import obbetra.filexpert.model.implement.net.onedrive.OneDriveApi;
import obbetra.filexpert.model.implement.net.yandex.YandexDiskClient;

public class AuthProvider {
	/**
	 * Every branch, default included, builds a new DropboxSecondaryToken, so each call returns a
	 * fresh object and never null.
	 */
	public static DropboxSecondaryToken getOAuthConfig(int authProvider) {
		DropboxSecondaryToken oauthInfo;
		switch (authProvider) {
		case 12544:
			oauthInfo = new DropboxSecondaryToken("", "");
			break;
		// Google Drive
		case 13312:
			oauthInfo = new DropboxSecondaryToken("YOUR_CLIENT_ID.apps.googleusercontent.com", "");
			break;
		case 13568:
			oauthInfo = new DropboxSecondaryToken("", "");
			break;
		case 14080:
			oauthInfo = new DropboxSecondaryToken("", "");
			break;
		case 14336:
			oauthInfo = new DropboxSecondaryToken("", "");
			break;
		case 14593:
			oauthInfo = new DropboxSecondaryToken("", "");
			break;
		default:
			oauthInfo = new DropboxSecondaryToken("", "");
			break;
		}
		return oauthInfo;
	}
	
	/**
	 * Code 14593 has a config branch but no case here, so it takes the default DropboxClient path.
	 */
	public static String getWebUrl(int authProvider) {
		String webUrlStr = null;
		switch (authProvider) {
		case 12544:
			webUrlStr = DropboxClient.getAuthorizeUrl(getOAuthConfig(authProvider).appKey, null);
			break;
		case 13312:
			webUrlStr = GoogleDriveApi.buildAuthUrl("code", null);
			break;
		case 13568:
			webUrlStr = OneDriveApi.getAuthorizeUrl("code");
			break;
		case 14080:
			webUrlStr = BoxApi.buildAuthorizeUrl("code", null);
			break;
		case 14336:
			webUrlStr = YandexDiskClient.getAuthorizeUrl();
			break;
		default:
		    webUrlStr = DropboxClient.getAuthorizeUrl(getOAuthConfig(authProvider).appKey, null);
			break;
		}
		Logger.d("WebUrl = " + webUrlStr);
		return webUrlStr;
	}
}
