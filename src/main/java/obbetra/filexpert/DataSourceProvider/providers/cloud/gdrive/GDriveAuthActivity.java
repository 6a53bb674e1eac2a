/*
 * Runs the Google Drive OAuth sign-in inside a WebView and hands the authorization code back
 * through the static GDriveUtil.authcode. startLogin is the entry point: with a stored token for
 * the server uuid, it loads the token and refresh token into GDriveUtil and opens "root" directly.
 * Otherwise it clears GDriveUtil's code and tokens and launches this activity for result with
 * request code 307. Once a page finishes loading, its window title decides the outcome: "Success"
 * stores the code and finishes with RESULT_OK, and "Denied" clears it and finishes with
 * RESULT_CANCELED.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.gdrive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class GDriveAuthActivity extends Activity {

	private WebView webView;
	/**
	 * Static so it is still readable after this activity has finished.
	 */
	public static String lastServerUuid = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdrive_auth);
		this.webView = (WebView) findViewById(R.id.gDriveLoginWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// The launching intent must carry extras with SERVER_UUID, as startLogin supplies, or
		// getExtras() returns null and this line throws.
		lastServerUuid = getIntent().getExtras().getString("SERVER_UUID");
		startLoginProcess(lastServerUuid);
	}
	
	public void startLoginProcess(String serverUuid) {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				setTitle("Loading..." + newProgress + "%");
				// Activity progress runs from 0 to 10000, so a percentage times 100 maps 100% to
				// 10000.
				setProgress(newProgress * 100);
				if (newProgress == 100) {

					setTitle("OK");
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			// The auth page reports its outcome through the window title
			public void onPageFinished(WebView view, String url) {
				String winTitle =  view.getTitle();
				view.clearView();
				if (winTitle != null && winTitle.length() > 0){
					if(winTitle.contains("Success"))
					{
						// Takes everything after the "Success Code=" prefix; a title of "Success
						// Code=XYZ" yields "XYZ".
						String code = winTitle.substring("Success Code=".length());
						setResult(RESULT_OK);
						GDriveUtil.authcode = code;
						GDriveAuthActivity.this.finish();
					}else{
						// A title containing neither word leaves the activity open, so further
						// pages can load.
						if (winTitle.contains("Denied")){
							setResult(RESULT_CANCELED);
							GDriveUtil.authcode = null;
							GDriveAuthActivity.this.finish();
						}
					}
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shows the URL being loaded as the title until onProgressChanged sets it again.
				setTitle(url);
				Log.e("URL", url);

			}
		});
		webView.loadUrl(GDriveUtil.getOAuth20Url("code", null));
	}
	
	public static void startLogin(Activity act, String serverUuid) 
	{
		lastServerUuid = serverUuid;
		FileLister l = (FileLister) act;
		// A stored token alone decides that the login page is skipped.
		if(l.mSettings.getGdriveToken(serverUuid) != null)
		{
			GDriveUtil.token = l.mSettings.getGdriveToken(serverUuid);
			GDriveUtil.refresh_token = l.mSettings.getGdriveRefreshToken(serverUuid);
			l.gotoDirGeneric("root", DIR_ENTER_MODE.FORWARD, 33);
		}
		else
		{
			GDriveUtil.authcode = null;
			GDriveUtil.token = null;
			GDriveUtil.refresh_token = null;
			Intent i = new Intent();
			i.setClass(act, GDriveAuthActivity.class);
			i.putExtra("SERVER_UUID", serverUuid);
			act.startActivityForResult(i, 307);
			
		}
	}


}
