/*
 * Reads the redirect URL of the Yandex login page. exists reports an error redirect, rename
 * reports a redirect carrying an access token, and lookup takes the token and its expiry out of
 * it. lookup also sets two static fields of YandexDiskClient, the login name from the yandex_login
 * cookie and lastSyncTime, which YandexAccountStore reads afterwards.
 */
package obbetra.filexpert.model.implement.net.yandex;

import android.net.Uri;
import android.webkit.CookieManager;

import obbetra.filexpert.model.implement.net.NetOperations;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public class YandexAuthParser implements NetOperations {
    @Override
    public boolean exists(String requestUrl, String redirectedUrl) {
        return redirectedUrl.contains("error=");
    }

    @Override
    public boolean rename(String requestUrl, String redirectedUrl) {
        return redirectedUrl.contains("access_token=");
    }

    @Override
    public DropboxToken lookup(String requestUrl, String redirectedUrl) {
        DropboxToken dropboxToken = null;
        if (redirectedUrl.contains("access_token")) {
            YandexDiskClient.PROVIDER_NAME = parseLoginFromCookie(redirectedUrl);
            // The token comes in the URL fragment; swapping '#' for '?' lets getQueryParameter
            // read it, e.g. "cb#access_token=T&expires_in=N" becomes
            // "cb?access_token=T&expires_in=N".
            Uri uri = Uri.parse(redirectedUrl.replaceAll("#", "?"));
            String accessToken = uri.getQueryParameter("access_token");
            String maxExpire = uri.getQueryParameter("expires_in");
            YandexDiskClient.lastSyncTime = System.currentTimeMillis();
            // When no access_token appears, null is returned and the static fields stay as they
            // were.
            dropboxToken = new DropboxToken(accessToken, maxExpire);
        }
        return dropboxToken;
    }


    /**
     * Looks up the cookies stored for the URL and returns the value after "yandex_login=", up to
     * the next ';' or the end of the string; the +1 skips the '='. Returns null when the URL, the
     * cookie string or the key is missing.
     */
    public String parseLoginFromCookie(String clptah) {
        String account = null;
        if (clptah != null) {
            String cookieStr = CookieManager.getInstance().getCookie(clptah);
            if (cookieStr != null) {
                int clIndex = cookieStr.indexOf("yandex_login");
                // If the key is absent, clIndex is -1 and the ';' search starts at the beginning;
                // the clIndex checks below keep that result unused. E.g. "yandex_login=bob; x=1"
                // gives "bob".
                int pthIndex = cookieStr.indexOf(";", clIndex);
                if ((clIndex >= 0) && (pthIndex > 0)) {
                    account = cookieStr.substring((clIndex + "yandex_login".length()) + 1, pthIndex);
                } else if (clIndex >= 0) {
                    account = cookieStr.substring((clIndex + "yandex_login".length()) + 1, cookieStr.length());
                }
            }
        }
        return account;
    }
}
