/*
 * Reads redirect URLs from the OneDrive sign-in flow: exists reports a cancelled sign-in, rename
 * reports that an authorization code has arrived, and lookup trades that code for an access and
 * refresh token pair.
 */
package obbetra.filexpert.model.implement.net.onedrive;

import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpert.model.implement.net.NetOperations;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public class OneDriveAuthParser implements NetOperations {

    @Override
    public boolean exists(String log, String url) {

        // A plain substring test, so "res=cancel" anywhere in the URL counts, including inside
        // another parameter.
        if (url.contains("res=cancel")) return true;

        return false;
    }

    @Override
    public boolean rename(String log, String url) {

        if (url.contains("code=")) {
            return true;
        }
        return false;
    }

    @Override
    public DropboxToken lookup(String log, String url) {

        // The code query parameter has its newlines stripped before the authorization_code
        // exchange. The result is null when there is no code, the exchange fails or no access
        // token comes back; a missing refresh token still yields a token.
        if (url.contains("code") && Uri.parse(url).getQueryParameter("code") != null) {
            Bundle data = OneDriveApi.requestToken("authorization_code",
                    Uri.parse(url).getQueryParameter("code").replace("\n", ""));
            if(data!=null){
                String accessToken = data.getString("token");
                String refreshToken = data.getString("refreshToken");
                if (accessToken != null) {
                    DropboxToken token = new DropboxToken(accessToken, refreshToken);
                    return token;
                }
            }
        }
        return null;
    }
}
