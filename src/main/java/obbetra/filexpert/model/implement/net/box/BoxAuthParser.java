/*
 * Recognises Box OAuth redirect URLs and turns an authorization code into a token pair: exists
 * flags redirects carrying an error parameter, rename flags those carrying a code, and lookup
 * exchanges the code through BoxApi.requestToken.
 */
package obbetra.filexpert.model.implement.net.box;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import obbetra.filexpert.model.implement.net.NetOperations;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public class BoxAuthParser implements NetOperations {

    @Override
    public boolean exists(String tag, String url){
        return url.contains("error=");
    }

    @Override
    public boolean rename(String tag, String url){
        return url.contains("code=");
    }

    @Override
    public DropboxToken lookup(String tag, String url) {
        DropboxToken token = null;
        // Returns null when the URL has no code, when the exchange returns no bundle, or when the
        // bundle lacks an access token; a missing refresh token still yields a token, built with a
        // null refresh value.
        if(url.contains("code")){
           final Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            Bundle bundle = BoxApi.requestToken("authorization_code",code);
            if(bundle!=null) {
                String tokenStr = bundle.getString("token");
                String refresh_token = bundle.getString("refreshToken");
                Log.e("refreshToken","======"+(refresh_token != null)+"===");
                if(tokenStr!=null){
                    token=new DropboxToken(tokenStr,refresh_token);
                }
            }

        }


        return token;
    }


}
