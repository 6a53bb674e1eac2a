/*
 * Runs the Kanbox sign-in page inside a WebView and reports back through the activity result and
 * static fields on KanboxUtil. onCreate builds the WebView and loads either the authorization page
 * or a logout page, depending on whether KanboxUtil holds a refresh token. A WebViewClient then
 * inspects every navigation. When a URL carries "code=", the code is stored, SUCCESS is set,
 * KanboxUtil.getToken is called and the activity finishes. Pressing back reports FAIL.
 */
package obbetra.filexpert.dataprovider.cloud.kanbox;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.holoeverywhere.app.Activity;

public class KanboxAuthorizationActivity extends Activity {
    /**
     * Result codes passed to setResult so the caller can tell a captured authorization code
     * (SUCCESS) from a sign-in left with back (FAIL).
     */
    public static final int FAIL = 2;

    public static final int SUCCESS = 1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back is the user's way to abandon sign-in, so it reports FAIL before closing.
        setResult(KanboxAuthorizationActivity.FAIL);
        finish();
    }

    private WebView myWebView;

    String url1 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears fullscreen so the title bar stays visible, because the progress callback below
        // writes the load percentage into the title.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 创建WebView
        final Activity activity = (Activity) this;
        myWebView = new WebView(this);
        setContentView(myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,能够执行Javascript脚本
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                activity.setTitle("Loading..." + progress + "%");
                // Activity progress runs on a 0 to 10000 scale, so the 0 to 100 WebView value is
                // multiplied by 100; for example, 42 becomes 4200.
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    activity.setTitle("OK");
                }
            }
        });// 设置进度条
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any page load error closes the activity, and no result code is set on this path.
                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("code=")) {
                    // Everything after the first "code=" up to the end of the URL becomes the
                    // code; the +5 skips the five characters of "code=", so a URL ending in
                    // "?code=abc" gives "abc".
                    int startIndex = url.indexOf("code=");
                    KanboxUtil.code = url.substring(startIndex + 5, url.length());
                    // 授权成功
                    KanboxAuthorizationActivity.this.setResult(SUCCESS);

                    // Runs after KanboxUtil.code is assigned, because the token exchange reads
                    // that field.
                    KanboxUtil.getToken();
                    KanboxAuthorizationActivity.this.finish();
                } else {
                    if (url.contains("logout=true")) {
                        // Reaching the logout page drops the cached access token, so the old
                        // session's token is not reused.
                        KanboxUtil.accessToken = "";
                    }
                    // Any other URL is loaded in this same WebView; the return of true below tells
                    // the WebView the navigation was handled here.
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with a certificate error is cancelled rather than shown.
                handler.cancel();
            }
        });

        // The out-of-band redirect URI means the code arrives in a page URL, which is why
        // shouldOverrideUrlLoading looks for "code=".
        String url = "https://auth.kanbox.com/0/auth?response_type=code&client_id="
                + "YOUR_CLIENT_ID"
                + "&platform=android&redirect_uri=urn:ietf:wg:oauth:2.0:oob&user_language=ZH";
        String logoutUrl = "https://auth.kanbox.com/0/auth.php?client_id="
                + "YOUR_CLIENT_ID"
                + "&response_type=code&redirect_uri=urn:ietf:wg:oauth:2.0:oob&state=&scope=&logout=true";
        // Without a refresh token, open the logout page first
        if (KanboxUtil.refreshToken != null) {
            myWebView.loadUrl(url);// 加载需要显示的网页
        } else {
            myWebView.loadUrl(logoutUrl);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
