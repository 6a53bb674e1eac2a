/*
 * Runs the Drive OAuth sign-in inside a WebView and hands the outcome back through shared static
 * fields. startLogin either reuses the tokens saved for a server and lists the root folder at
 * once, or clears the static GDriveUtil credentials and opens this activity for a result. The
 * activity loads the authorization page and reads the title of each finished page. A title
 * containing "Success" stores the code in GDriveUtil.authcode and finishes with RESULT_OK, while
 * one containing "Denied" clears it and finishes with RESULT_CANCELED. lastServerUuid keeps the
 * server id so the provider can later save the exchanged tokens under it.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.gdrive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class GDriveAuthActivity extends Activity{
    private WebView webView;
    
    /**
     * Static so that GDriveDataProvider.gotoDir can save credentials under it after this activity
     * has finished; startLogin and onCreate both overwrite it.
     */
    public static String lastServerUuid;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdrive_auth);
		webView = (WebView)findViewById(R.id.gDriveLoginWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Relies on the launching intent carrying extras with SERVER_UUID, as startLogin puts
        // them.
        lastServerUuid = this.getIntent().getExtras().getString("SERVER_UUID");
        startLoginProcess(lastServerUuid);
	}
    
    /**
     * 执行登录过程，使用web view加载用户登录界面，响应用户同意或拒绝后返回
     */
    public void startLoginProcess(final String serverUuid){
        webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged (WebView view, int progress){
               setTitle("Loading..."+progress+"%");
               // progress runs from 0 to 100 while Activity.setProgress takes 0 to 10000, so for
               // example 45 becomes 4500.
               setProgress(progress * 100);
               if(progress == 100){
                  setTitle("OK");
               }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url){  
                // The sign-in result comes back in the page title, so every finished page is
                // checked; a title with neither word leaves the activity open for further
                // navigation.
                String accept = view.getTitle();
                view.clearView();
                if(accept == null || accept.length() == 0) return;
                if(accept.contains("Success")){
                    // Everything after the prefix length is taken as the code, so a title "Success
                    // Code=xyz" gives "xyz".
                    String code = accept.substring("Success Code=".length());
                    setResult(Activity.RESULT_OK);
                    GDriveUtil.authcode = code;
                    finish();
                }else if(accept.contains("Denied")){
                    setResult(Activity.RESULT_CANCELED);
                    GDriveUtil.authcode = null;
                    finish();
                }
            }

            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon){
            	  super.onPageStarted(view, url, favicon);
            	  setTitle(url);
                  FeUtil.FeLog("URL", url);
            }
        });
        
        webView.loadUrl(GDriveUtil.getOAuth20Url("code", null));
    }

	public static void startLogin(Activity act, String serverUuid) {
		lastServerUuid = serverUuid;
		// 如果有令牌，则直接进行文件列举
		FileLister lister = (FileLister) act;
		// A saved token skips the web flow: both tokens go into GDriveUtil and root is listed with
		// mode 33, the value GDriveDataProvider.getHandleMode returns.
		if (FeApp.getSettings().getGdriveToken(serverUuid) != null) {
			GDriveUtil.token = FeApp.getSettings().getGdriveToken(serverUuid);
			GDriveUtil.refresh_token = FeApp.getSettings().getGdriveRefreshToken(serverUuid);
			lister.gotoDirGeneric("root", DIR_ENTER_MODE.FORWARD, 33);
		} else {
			// With all three statics cleared, the provider's next gotoDir sees no token and
			// exchanges the new auth code.
			GDriveUtil.authcode = null;
			GDriveUtil.token = null;
			GDriveUtil.refresh_token = null;
			Intent intent = new Intent();
			intent.setClass(act, GDriveAuthActivity.class);
			intent.putExtra("SERVER_UUID", serverUuid);
			// act must handle the outcome in onActivityResult under request code 307.
			act.startActivityForResult(intent, 307);
		}
	}
}
