package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kdrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybedor.openapi.SybedorAPI;
import com.sybedor.openapi.model.SybedorUser;

import obbetra.filexpert.R;

public class KDriveAuthActivity extends Activity {
    public static String auth_Id ="";
    public static final int SUCCESS = 1;
    public static final  int FAIL =2;
    private WebView showWebView;
    public static SybedorAPI api =null;
    public boolean isUsingQQAccount = false;
    public static SybedorUser user =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.loginwebview);
        showWebView=(WebView) findViewById(R.id.show_webview);
        showWebView.setWebViewClient(new MyWebViewClient());
        Intent intent =getIntent();
        if(!intent.equals(null)){
            Bundle bundle =intent.getExtras();
            // Without a "url" extra nothing is loaded, and the view stays blank.
            if(bundle!=null&&bundle.containsKey("url")){
                String urlString= bundle.getString("url");
                WebSettings webSettings= showWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(true);
                showWebView.requestFocus();
                showWebView.loadUrl(urlString);
            }
        }
    }
    class MyWebViewClient extends WebViewClient{
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("sybedor://login")){
                // Callback URL carries the verifier and the token as "="-separated parts
                String[] info = url.split("=");
                // Fewer than three parts means no token is present, so the activity closes without
                // broadcasting.
                if (info.length < 3) {
                    finish();
                    return true;
                }
                String oauthToken =info[2];
               String veryfier =info[1].split("&")[0];
                Intent broadIntent =new Intent() ;
                broadIntent.setAction("obbetra.filexpert.action.ACESS_TOKEN");
                broadIntent.setPackage(getPackageName());
                broadIntent.putExtra("oauthToken", oauthToken);
                broadIntent.putExtra("veryfier", veryfier);
                sendBroadcast(broadIntent);
                finish();
            }else{
                 // Other URLs load in this same view, and returning true stops the WebView from
                 // handling them itself.
                 view.loadUrl(url);
            }
            return true;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            finish();
        }
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; the default close happens only when no
        // history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && showWebView.canGoBack()) {
            showWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
