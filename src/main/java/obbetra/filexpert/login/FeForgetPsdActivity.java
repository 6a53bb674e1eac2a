/*
 * Shows the server's forgotten-password page inside a WebView, with an up arrow in the action bar
 * that closes the screen. onCreate sets up the action bar, drops the full-screen window flag,
 * inflates the layout, loads the address that ServerAddress gives, and then hands the WebView to a
 * ForgetPsdWebViewClient. The back key walks the WebView's own history first and reaches the
 * default handling only when there is no earlier page.
 */
package obbetra.filexpert.login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.R;
import obbetra.filexpert.util.ServerAddress;

public class FeForgetPsdActivity extends Activity {

	private ActionBar ab;
	/**
	 * Set in onCreate. onKeyDown reads it, so key handling assumes onCreate has already run.
	 */
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ab = this.getSupportActionBar();
		// getSupportActionBar can return null, so the up arrow and the title are set only when an
		// action bar exists.
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(R.string.app_name);
		}
		if (ChannelHelper.getChannel(FeForgetPsdActivity.this).equals("wangxun") && "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login_webview);
		webView = (WebView) findViewById(R.id.show_webview);
		webView.requestFocus();
		webView.loadUrl(ServerAddress.getForgetPsdAdds(FeForgetPsdActivity.this));
		webView.setWebViewClient(new ForgetPsdWebViewClient(FeForgetPsdActivity.this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Consumes the back key while the WebView has history, so back goes to the previous page
		 // instead of leaving. With no history, the superclass handles the key.
		 if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){  
		        webView.goBack();  
		        return true;  
		    }  
		    return super.onKeyDown(keyCode, event);
		}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow arrives as android.R.id.home, and finishing returns to the
		// screen that started this one.
		case android.R.id.home:
			finish();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
