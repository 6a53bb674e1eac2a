package obbetra.filexpert.model.implement.net.googledrive;

import android.os.Bundle;

import obbetra.filexpert.model.implement.net.NetOperations;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

/**
 * Interprets the result string of the authorization flow.
 */
public class GoogleDriveAuthParser implements NetOperations {
    @Override
    public boolean exists(String str, String str2) {
        // Returns true for null or for a result containing "Denied".
        return str == null || str.contains("Denied");
    }

    @Override
    public boolean rename(String str, String str2) {
        return str != null && str.contains("Success");
    }

    @Override
    public DropboxToken lookup(String str, String str2) {
        // Exchanges the authorization code that follows the "Success Code=" prefix
        Bundle requestToken = GoogleDriveApi.requestToken("authorization_code", str.substring("Success Code=".length()));
        if (requestToken != null) {
            String string = requestToken.getString("token");
            str = requestToken.getString("refreshToken");
            // A missing access token gives null, but a missing refresh token is accepted.
            if (string != null) {
                return new DropboxToken(string, str);
            }
        }
        return null;
    }
}
