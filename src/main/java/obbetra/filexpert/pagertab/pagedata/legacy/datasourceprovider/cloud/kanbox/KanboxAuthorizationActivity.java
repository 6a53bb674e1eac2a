/*
 * Runs the Kanbox OAuth sign-in page in a full-screen WebView and hands the outcome back through
 * shared static fields in KanboxUtil and through the activity result. When the page redirects to a
 * URL that carries "code=", the code is stored in KanboxUtil.code, the result is set to SUCCESS,
 * KanboxUtil.getToken() is called and the activity closes. A page load error closes the activity
 * without setting a result here. Which start page loads depends on whether a refresh token is
 * already held.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kanbox;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class KanboxAuthorizationActivity extends Activity {
    public static final int SUCCESS=1;
    public static final int FAIL=2;
    private WebView myWebView;
    /**
     * Kept as a field so the anonymous WebView clients below can reach the activity, where a bare
     * this would mean the client object.
     */
    private final Activity activity = KanboxAuthorizationActivity.this;

    String url1="";

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        setResult(FAIL);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myWebView = new WebView(this);
        setContentView(myWebView);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);

        myWebView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress){
                activity.setTitle("Loading..."+progress+"%");
                // Window progress runs from 0 to 10000, so the 0–100 page progress is scaled by
                // 100; for example 37% becomes 3700.
                activity.setProgress(progress*100);

                if(progress==100)
                {
                    activity.setTitle("OK");
                }
            }
        });

        myWebView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                activity.finish();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Everything after the first "code=" up to the end of the URL is taken; for
                // "...?code=abc" that is "abc".
                if (url.contains("code=")) {//authorizaton succeed , code was obtained
                    KanboxUtil.code = url.substring(url.indexOf("code=") + 5, url.length());
                    setResult(SUCCESS);
                    KanboxUtil.getToken();
                    activity.finish();
                } else {
                    if(url.contains("logout=true")){
                        KanboxUtil.accessToken = "";
                    }

                    // Returning true below tells the WebView the app handles the URL itself, so
                    // any other URL has to be loaded explicitly here or navigation would stop.
                    view.loadUrl(url);//loading process
                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load on any certificate error instead of
                // proceeding.
                handler.cancel();
            }

        });


        //sort of opening a web to get authorization
        String authorizationUrl = "https://auth.kanbox.com/0/auth?response_type=code&client_id=YOUR_KANBOX_CLIENT_ID&platform=android&redirect_uri=urn:ietf:wg:oauth:2.0:oob&user_language=ZH";
        String authorizationLogoutUrl = "https://auth.kanbox.com/0/auth.php?client_id=YOUR_KANBOX_CLIENT_ID&response_type=code&redirect_uri=urn:ietf:wg:oauth:2.0:oob&state=&scope=&logout=true";

        // With a refresh token present the plain authorization page opens; otherwise the variant
        // whose URL carries logout=true loads.
        if(KanboxUtil.refreshToken!=null){
            myWebView.loadUrl(authorizationUrl);
        }else{
            myWebView.loadUrl(authorizationLogoutUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
