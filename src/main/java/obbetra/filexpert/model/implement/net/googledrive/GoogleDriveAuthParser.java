/*
 * Reads the result of the Google Drive sign-in from a page title: a null title or one containing
 * "Denied" counts as refused, and one containing "Success" counts as done. lookup exchanges the
 * code in a success title for tokens through GoogleDriveApi.requestToken. None of the three
 * methods reads the url argument.
 */
package obbetra.filexpert.model.implement.net.googledrive;

import android.os.Bundle;

import obbetra.filexpert.model.implement.net.NetOperations;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public class GoogleDriveAuthParser implements NetOperations {
    @Override
    public boolean exists(String title, String url) {
        // A null title counts as denied, and a title containing both words is true in both
        // methods.
        return title == null || title.contains("Denied");
    }

    @Override
    public boolean rename(String title, String url) {
        return title != null && title.contains("Success");
    }

    @Override
    public DropboxToken lookup(String title, String url) {
        // Exchanges the authorization code that follows the "Success Code=" prefix
        Bundle requestToken = GoogleDriveApi.requestToken("authorization_code", title.substring("Success Code=".length()));
        // Example: the title "Success Code=abc" sends "abc", so the title must start with that
        // prefix. The result is null when the exchange fails or has no "token" entry. A missing
        // refresh token still yields a token, with a null refresh token.
        if (requestToken != null) {
            String accessToken = requestToken.getString("token");
            String refreshToken = requestToken.getString("refreshToken");
            if (accessToken != null) {
                return new DropboxToken(accessToken, refreshToken);
            }
        }
        return null;
    }
}
